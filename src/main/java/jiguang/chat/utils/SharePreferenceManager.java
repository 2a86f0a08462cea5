/*
 * Holds one static SharedPreferences handle that init must set first, since every setter and
 * getter reads sp directly and would hit a null handle otherwise; values are strings under two
 * fixed keys.
 */
package jiguang.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat module's saved settings: the cached avatar path and app key.
 */
public class SharePreferenceManager {
    private static final String CACHED_AVATAR_PATH = "cached_avatar_path";
    private static final String CACHED_APP_KEY = "cached_app_key";
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setCachedAvatarPath(String path) {
        // apply queues the write and returns without waiting for the disk.
        sp.edit().putString(CACHED_AVATAR_PATH, path).apply();
    }

    public static void setCachedAppKey(String appKey) {
        sp.edit().putString(CACHED_APP_KEY, appKey).apply();
    }

    /**
     * Gives null until an app key has been stored in the file opened by init.
     */
    public static String getCachedAppKey() {
        return sp.getString(CACHED_APP_KEY, null);
    }
}
