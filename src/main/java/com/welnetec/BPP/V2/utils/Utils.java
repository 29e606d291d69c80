package com.welnetec.BPP.V2.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.common.base.Strings;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    /**
     * Plays a raw sound once and releases the player when it ends.
     */
    public static void playSoundFile(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * The drawable named by the plist, or 0 when there is none of that name.
     */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The array in text; empty for null, empty or unreadable text.
     */
    public static JSONArray parseJSONArray(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
