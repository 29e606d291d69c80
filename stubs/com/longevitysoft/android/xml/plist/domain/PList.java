/*
 * Replacement for the longevitysoft plist parser, which no registry serves: a parsed plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private final Object rootElement;

    public PList(Object rootElement) {
        this.rootElement = rootElement;
    }

    public Object getRootElement() {
        return rootElement;
    }
}
