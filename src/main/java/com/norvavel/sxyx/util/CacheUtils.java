/*
 * Sums and deletes the contents of the app's internal and external cache directories, and formats
 * the byte total as text. clearAllCache deletes first and then measures again, so the text shows
 * whatever could not be deleted.
 */
package com.norvavel.sxyx.util;

import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheUtils {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and getFolderSize
        // counts null as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * Clears both cache directories, then shows the size left in textView.
     */
    public static void clearAllCache(Context context, TextView textView) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
        if (textView != null) {
            textView.setText(getTotalCacheSize(context));
        }
    }

    private static void deleteDir(File dir) {
        // Deletes children depth first, so each subdirectory is emptied before its own delete. The
        // top directory itself is kept.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteDir(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) size += getFolderSize(f);
        }
        return size;
    }

    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        // Under 1024 bytes shows "0K". 1536 bytes gives "1.50KB" and 5,242,880 bytes gives
        // "5.00MB". Locale.US keeps a dot as the decimal sign.
        if (kb < 1) return "0K";
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }
}
