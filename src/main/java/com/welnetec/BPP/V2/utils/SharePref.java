/*
 * Reads and writes typed values in one private preferences file, and the get and put pairs take
 * any key. The clipboard map and the product map are each serialised to a single JSON string under
 * their own key. Each save rewrites that whole string, so callers load the map, change it and save
 * it back.
 */
package com.welnetec.BPP.V2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnetec.BPP.V2.model.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Values kept in the app's shared preferences. Saved clipboards and products are stored as JSON
 * objects keyed by clipboard name and product id.
 */
public class SharePref {

    private static final String PREF_NAME = "bpp_prefs";
    private static final String KEY_CLIPBOARDS = "clipboards";
    private static final String KEY_PRODUCTS = "products";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; every call looks up the same file
        // by name.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, but a get right after it sees the new value in
        // memory.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Clipboard name to its shapes as JSON text; empty when none was saved.
     */
    public static HashMap<String, String> getClipboards(Context context) {
        HashMap<String, String> clipboards = new HashMap<>();
        // A missing or malformed stored value gives an empty object, so this returns an empty map
        // rather than failing.
        JSONObject object = readObject(context, KEY_CLIPBOARDS);
        Iterator<String> names = object.keys();
        while (names.hasNext()) {
            String name = names.next();
            // optString turns a non-string value into its text; for example, a stored number 5
            // comes back as "5".
            clipboards.put(name, object.optString(name, ""));
        }
        return clipboards;
    }

    public static void saveClipboards(Context context, HashMap<String, String> clipboards) {
        putString(context, KEY_CLIPBOARDS, new JSONObject(clipboards).toString());
    }

    public static HashMap<String, ProductInfo> getProducts(Context context) {
        HashMap<String, ProductInfo> products = new HashMap<>();
        JSONObject object = readObject(context, KEY_PRODUCTS);
        Iterator<String> ids = object.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            // Entries that aren't objects are skipped; for example, {"a":{"purchased":true},"b":5}
            // yields only a, marked purchased. An object without the flag counts as not purchased.
            JSONObject product = object.optJSONObject(id);
            if (product != null) {
                products.put(id, new ProductInfo(product.optBoolean("purchased", false)));
            }
        }
        return products;
    }

    public static void saveProducts(Context context, HashMap<String, ProductInfo> products) {
        // A fresh object is built, so products missing from the map are dropped from storage on
        // save.
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, ProductInfo> product : products.entrySet()) {
                object.put(product.getKey(), new JSONObject().put("purchased", product.getValue().isPurchased()));
            }
        } catch (JSONException e) {
            LogUtil.e("Failed to save products: " + e.getMessage());
            // Returning before putString leaves the previously stored products unchanged when a
            // put fails.
            return;
        }
        putString(context, KEY_PRODUCTS, object.toString());
    }

    private static JSONObject readObject(Context context, String key) {
        try {
            // The "{}" default makes a key that was never saved parse to an empty object.
            return new JSONObject(getString(context, key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
