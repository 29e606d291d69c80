/*
 * Converts dp to pixels by the display density; for example, 16 dp at density 2.0 gives 32 px,
 * unrounded.
 */
package com.welnetec.BPP.V2.helpers;

import android.content.Context;

public class ScreenHelper {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
