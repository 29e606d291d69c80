/*
 * Holds four colour ints, each stored unchanged by its setter with no check or conversion. A
 * colour that is never set stays 0, which as an ARGB int is fully transparent.
 */
package com.welnetec.BPP.V2.model;

/**
 * The colours of the plist's Theme dict, as Android colour ints.
 */
public class Theme {

    private int clrPageControlDot;
    private int clrNavBarBg;
    private int clrTabBarBg;
    private int clrUnlockButtonBg;

    public void setClrPageControlDot(int clrPageControlDot) {
        this.clrPageControlDot = clrPageControlDot;
    }

    public void setClrNavBarBg(int clrNavBarBg) {
        this.clrNavBarBg = clrNavBarBg;
    }

    public void setClrTabBarBg(int clrTabBarBg) {
        this.clrTabBarBg = clrTabBarBg;
    }

    public void setClrUnlockButtonBg(int clrUnlockButtonBg) {
        this.clrUnlockButtonBg = clrUnlockButtonBg;
    }
}
