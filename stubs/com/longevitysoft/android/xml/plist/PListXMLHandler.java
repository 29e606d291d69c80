/*
 * Replacement for the longevitysoft plist parser, which no registry serves: holds the plist that
 * PListXMLParser read.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setPlist(PList plist) {
        this.plist = plist;
    }
}
