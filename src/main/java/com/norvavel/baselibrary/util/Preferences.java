/*
 * Wraps one private SharedPreferences file named "config" behind static save and get pairs for
 * user, login, language, location and debug settings. init must run before any other call, since
 * every method goes through the static mSharedPreferences it sets. Most writes use apply, which
 * returns before the disk write finishes; saveLanguage with a LanguageType uses commit to write
 * synchronously. Getters return null for missing keys unless a default is given, as with the
 * notice state, language and debug flag.
 */
package com.norvavel.baselibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 轻量存储公共类
 */
public final class Preferences {
    /**
     * Set by init and null until then, so any earlier save or get ends in a NullPointerException.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * The key for get user id
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_PASSWD = "passwd";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_QQ_OPENID = "qq_openid";
    private static final String KEY_WECHAT_OPENID = "wechat_openid";

    /**
     * 语言
     */
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_UUID = "uuid";

    private static final String KEY_LONGITUDE = "location_longitude";
    private static final String KEY_LATITUDE = "location_latitude";

    private static final String KEY_ISDEBUG = "key_isdebug";

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * 保存用户id
     * @param userId
     */
    public static void saveUserId(String userId) {
        saveString(KEY_USER_ID, userId);
    }

    /**
     * 获取用户id
     */
    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    /** Keeps a SHA-256 digest, not the password: callers only test that one is stored. */
    public static void savePasswd(String passwd) {
        // Null or empty input is stored unchanged rather than hashed.
        saveString(KEY_PASSWD, TextUtils.isEmpty(passwd) ? passwd : sha256(passwd));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, and %064x pads with leading zeros so
            // a digest that begins with zero bytes still yields 64 hex characters.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Rethrows the checked exceptions from the algorithm and charset lookups as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getPasswd() {
        return getString(KEY_PASSWD);
    }

    public static void saveToken(String token) {
        saveString(KEY_TOKEN, token);
    }

    public static String getToken() {
      return getString(KEY_TOKEN);
    }

    public static void saveQQopenid(String qq_openid) {
        saveString(KEY_QQ_OPENID, qq_openid);
    }

    public static String getQQopenid() {
        return getString(KEY_QQ_OPENID);
    }

    public static void saveWechatOpenid(String wechatOpenid) {
        saveString(KEY_WECHAT_OPENID, wechatOpenid);
    }

    public static String getWechatOpenid() {
        return getString(KEY_WECHAT_OPENID);
    }

    /**
     * The caller chooses the key, so notice states share the same file and key space as the fixed
     * keys above.
     */
    public static void saveNoticeState(String key, String value) {
        saveString(key, value);
    }

    public static String getNoticeState(String key) {
        // A key that was never saved reads as "1".
        return getString(key,"1");
    }

    //保存语言类型,同步提交
    public static void saveLanguage(LanguageHelper.LanguageType countryType) {
        saveStringSync(KEY_LANGUAGE, countryType.type());
    }

    //保存语言类型
    public static void saveLanguage(String language) {
        saveString(KEY_LANGUAGE, language);
    }

    //获取语言类型，默认跟随系统
    public static String getLanguage() {
        // With no saved choice, returns the SYSTEM type's string.
        return getString(KEY_LANGUAGE, LanguageHelper.LanguageType.SYSTEM.type());
    }

    public static void saveUUID(String uuid) {
        saveString(KEY_UUID, uuid);
    }

    public static String getUUID() {
        return getString(KEY_UUID);
    }

    public static void saveLongitude(String Longitude) {
        saveString(KEY_LONGITUDE, Longitude);
    }

    public static String getLongitude() {
        return getString(KEY_LONGITUDE);
    }

    public static void saveLatitude(String Latitude) {
        saveString(KEY_LATITUDE, Latitude);
    }

    public static String getLatitude() {
        return getString(KEY_LATITUDE);
    }

    public static void saveIsDebug(boolean isDebug) {
        // True is stored as 0 and false as 1, so after saveIsDebug(true), getIsDebug returns 0.
        saveInt(KEY_ISDEBUG, isDebug ? 0 : 1);
    }

    public static int getIsDebug() {
        // An unset flag reads as 1, the same value saveIsDebug(false) writes.
        return getInt(KEY_ISDEBUG, 1);
    }

    public static void saveString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the value is
        // readable right away even before it is persisted.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public static void saveStringSync(String key, String value) {
        // commit blocks until the write finishes; its boolean result is discarded here.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public static void saveLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return mSharedPreferences.getLong(key, def);
    }

    public static void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return mSharedPreferences.getInt(key, def);
    }

}
