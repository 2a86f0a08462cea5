/*
 * Static helpers that read app and device facts: version name and code, the CHANNEL meta-data, and
 * a device identifier cached in Preferences. Other helpers launch an APK install and test text for
 * Chinese characters. Each helper catches its own exceptions and falls back to a fixed default or
 * does nothing, instead of throwing.
 */
package com.norvavel.baselibrary.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App常用工具类
 */
public class AppUtil {
    /**
     * 获取版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returned unchanged if the package lookup throws; getVersionCode below does the same with
        // 100.
        String versionName = "3.6.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        int versionCode = 100;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 获取手机UUID
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getUUID(Context context) {
        // A stored non-empty value wins, so later calls return what the first call saved at the
        // end.
        String uuid = Preferences.getUUID();
        if (uuid != null && uuid.length() > 0) {
            return uuid;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                uuid = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Falls back to the ANDROID_ID setting, treating "0" as absent; a usable value becomes a
        // name-based UUID, so the same id always yields the same UUID string.
        try {
            if (uuid == null || uuid.length() == 0) {
                String androidId = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && androidId.length() > 0 && !"0".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A random UUID is the last resort and only stays stable because it is saved below.
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
        }
        Preferences.saveUUID(uuid);

        return uuid;
    }

    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        String channel = "official";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing CHANNEL key makes getString return null, and that null is returned; a null
            // metaData throws and is caught, which keeps "official".
            channel = appInfo.metaData.getString("CHANNEL");
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * 安装
     *
     * @param context
     * @param filePath
     */
    public static void install(Context context, String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            // A file that does not exist makes this do nothing.
            if (file.exists()) {
                Uri data = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } else {
                    data = Uri.fromFile(file);
                }
                // NEW_TASK lets a non-Activity context start the installer, and the read grant
                // lets the installer open the content Uri.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检测是否包含中文
     *
     * @param text
     * @return
     */
    public static boolean containChinese(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        // Matches one character in U+4E00 to U+9FA5, so find() is true on the first such
        // character: "abc中" gives true, "abc" gives false.
        String all = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(all);
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
}
