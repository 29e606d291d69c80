/*
 * Holds four strings in two groups, A and B, each with a Background and a Thumb value, through
 * plain get/set pairs; nothing is computed or checked, so unset values stay null.
 */
package com.welnetec.BPP.V2.model;

public class Clipboard {

    String A_Background;
    String A_Thumb;
    String B_Background;
    String B_Thumb;

    public void setA_Background(String A_Background) {
        this.A_Background = A_Background;
    }

    public String getA_Background() {
        return this.A_Background;
    }

    public void setA_Thumb(String A_Thumb) {
        this.A_Thumb = A_Thumb;
    }

    public String getA_Thumb() {
        return this.A_Thumb;
    }

    public void setB_Background(String B_Background) {
        this.B_Background = B_Background;
    }

    public String getB_Background() {
        return this.B_Background;
    }

    public void setB_Thumb(String B_Thumb) {
        this.B_Thumb = B_Thumb;
    }

    public String getB_Thumb() {
        return this.B_Thumb;
    }

}
