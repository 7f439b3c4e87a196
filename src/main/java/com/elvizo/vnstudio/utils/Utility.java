/*
 * Static helpers for the backup screens: an API-level check, bitmap to PNG bytes, a file-name
 * timestamp, storage usage as readable text and recursive folder removal. None keeps state.
 */
package com.elvizo.vnstudio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Today's date and time, usable as a file name.
     */
    public static String getCurrentDateTime() {
        // Dashes and an underscore replace colons and the space so the text fits in a file name;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    /**
     * Used space of the external storage as "number unit", the unit being KB, MB or GB.
     */
    public static String totalUsedSpace(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(statFs.getTotalBytes() - statFs.getAvailableBytes());
    }

    public static String totalFreeSpace(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(statFs.getAvailableBytes());
    }

    private static String formatSize(long bytes) {
        // Uses steps of 1000, not 1024: 2,500,000,000 bytes gives 2.50 GB and 1,500,000 gives 1.50
        // MB; anything under a million, zero included, shows in KB, so 999 bytes prints 1.00 KB.
        if (bytes >= 1000L * 1000 * 1000) {
            return String.format(Locale.US, "%.2f GB", bytes / (1000f * 1000 * 1000));
        } else if (bytes >= 1000L * 1000) {
            return String.format(Locale.US, "%.2f MB", bytes / (1000f * 1000));
        }
        return String.format(Locale.US, "%.2f KB", bytes / 1000f);
    }

    /**
     * Deletes the folder with everything it holds.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children go first because File.delete fails on a directory that still has
                // entries; for a plain file listFiles returns null, so only that file is deleted.
                deleteFolder(file);
            }
        }
        folder.delete();
    }
}
