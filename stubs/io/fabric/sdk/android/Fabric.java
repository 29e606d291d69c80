/*
 * Stand-in for Fabric, the crash reporting host, which no registry serves. Crash reporting is a
 * remote service: starting it here does nothing and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
