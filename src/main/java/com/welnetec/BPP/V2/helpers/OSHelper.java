/*
 * Compares the running SDK level with KitKat (API 19) and Lollipop (API 21); each check is true on
 * that release and on every later one.
 */
package com.welnetec.BPP.V2.helpers;

import android.os.Build;

public class OSHelper {

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
