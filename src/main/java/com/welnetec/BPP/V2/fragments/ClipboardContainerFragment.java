/*
 * Clipboard section: its container shows a new ClipboardFragment as the first screen, once per
 * instance.
 */
package com.welnetec.BPP.V2.fragments;

import android.support.v4.app.Fragment;

public class ClipboardContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment firstScreen() {
        return new ClipboardFragment();
    }
}
