/*
 * Static wrappers that build and show a MaterialDialog or a short Toast in one call. Each dialog
 * method shows at once and returns nothing, so callers react only through the listener or button
 * callback they pass.
 */
package com.welnetec.BPP.V2.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Toasts and the app's message dialogs.
 */
public class UIHelper {

    public static void showToast(Context context, String msg) {
        // A callback can arrive after its screen has left; then there is nothing to show on.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike showToast, the dialog methods don't check the context for null.
     */
    public static void showMessageDialog(Context context, String msg) {
        new MaterialDialog.Builder(context).content(msg).positiveText("OK").show();
    }

    public static void showMessageDialogWithDismissListener(Context context, String msg, DialogInterface.OnDismissListener listener) {
        // The listener runs however the dialog closes, whether by OK or otherwise.
        new MaterialDialog.Builder(context).content(msg).positiveText("OK").dismissListener(listener).show();
    }

    public static void showMessageDialogWithCallback(Context context, String msg, String positive, MaterialDialog.ButtonCallback callback) {
        new MaterialDialog.Builder(context).content(msg).positiveText(positive).callback(callback).show();
    }

    public static void showMessageDialogWithCallback(Context context, String msg, String positive, String negative, MaterialDialog.ButtonCallback callback) {
        // A null title makes the six-argument overload skip title(), so the dialog shows no title
        // row.
        showMessageDialogWithCallback(context, null, msg, positive, negative, callback);
    }

    public static void showMessageDialogWithCallback(Context context, String title, String msg, String positive, String negative, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).content(msg)
                .positiveText(positive).negativeText(negative).callback(callback);
        if (title != null) {
            builder.title(title);
        }
        builder.show();
    }
}
