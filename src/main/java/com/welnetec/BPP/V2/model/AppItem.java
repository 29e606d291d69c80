/*
 * Plain holder that pairs a url string with an int bannerId, set at construction and replaceable
 * through setters without any checks.
 */
package com.welnetec.BPP.V2.model;

public class AppItem {

    String url;
    int bannerId;

    public AppItem(String url, int bannerId) {
        this.url = url;
        this.bannerId = bannerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public int getBannerId() {
        return this.bannerId;
    }
}
