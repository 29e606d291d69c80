/*
 * Static file helpers. copy moves bytes in 8 KB chunks and leaves closing to its callers, which
 * open the streams in try-with-resources. The asset copy and readFile log an IOException and
 * report it through their return value instead of throwing.
 */
package com.welnetec.BPP.V2.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies an asset into the app's files folder; false when the asset can't be read or written.
     */
    public static boolean copyFileFromAssetToInternalStorage(Context context, String assetName, String fileName) {
        // FileOutputStream truncates an existing file of that name, so a second copy replaces the
        // first.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e("Failed to copy " + assetName + ": " + e.getMessage());
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Only the count read is written, since the last chunk rarely fills the buffer; for
        // example, 20000 bytes go out as 8192, 8192 and 3616.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The file's text; empty when it can't be read.
     */
    public static StringBuilder readFile(String path, String charset) {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), charset)) {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        } catch (IOException e) {
            // Text appended before a mid-read failure stays in the result; an unsupported charset
            // also lands here as an IOException.
            LogUtil.e("Failed to read " + path + ": " + e.getMessage());
        }
        return text;
    }
}
