/*
 * Applies the app's language choice, stored as "0" for English, "1" for Simplified Chinese, or
 * otherwise the system locale, to a context's resources. It also keeps AppApplication.isChinese in
 * sync. setLanguage and switchLanguage change the live configuration and can persist the choice.
 * wrapContext derives a locale-specific context from the stored or given code, and isChinese reads
 * the stored code.
 */
package com.norvavel.sxyx.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.AppApplication;

import java.util.Locale;

public class LanguageHelper {

    private LanguageHelper() {
    }

    public static LanguageHelper getInstance() {
        return Holder.instance;
    }

    /**
     * 设置应用语言
     */
    public void setLanguage(Context context, String language, boolean save) {
        // Any code other than "0" or "1", including null, maps to SYSTEM. Exceptions while
        // applying the change are printed and swallowed.
        try {
            LanguageType languageType;
            if (LanguageType.ENGLISH.type().equals(language)) {
                languageType = LanguageType.ENGLISH;
            } else if (LanguageType.SIMPLIFIED_CHINESE.type().equals(language)) {
                languageType = LanguageType.SIMPLIFIED_CHINESE;
            } else {
                languageType = LanguageType.SYSTEM;
            }
            switchLanguage(context, languageType, save);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The choice is persisted only when save is true. isChinese is then recomputed from the
     * stored preference, so without saving it reflects the previously stored code, not
     * languageType.
     */
    public void switchLanguage(Context context, LanguageType languageType, boolean save) {
        // This initial value is always replaced, since each LanguageType case assigns a locale.
        Locale targetLocale = Resources.getSystem().getConfiguration().locale;
        switch (languageType) {
            case ENGLISH:
                targetLocale = Locale.ENGLISH;
                break;
            case SIMPLIFIED_CHINESE:
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case SYSTEM:
                targetLocale = Resources.getSystem().getConfiguration().locale;
                break;
        }
        Resources resources = context.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        // Mutates the Resources' own configuration in place, so later lookups through these
        // resources use the new locale.
        config.locale = targetLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());//更新配置
        if (save) {
            Preferences.saveLanguage(languageType.type());//保存设置语言
        }
        AppApplication.getInstance().isChinese = isChinese();
        Log.e("switchLanguage()", "isChinese: " + AppApplication.getInstance().isChinese);

    }


    /**
     * Uses the persisted code, so a choice applied with save false is not reflected here.
     */
    public Context wrapContext(Context context) {
        return wrapContext(context, Preferences.getLanguage());
    }

    public Context wrapContext(Context context, String language) {
        Context newContext = context;
        // Below API 17 the context is returned unchanged and isChinese is not updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            if (LanguageType.ENGLISH.type().equals(language)) {
                locale = Locale.ENGLISH;
            } else if (LanguageType.SIMPLIFIED_CHINESE.type().equals(language)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            }
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            // Returns a separate context carrying the locale, in addition to the in-place update
            // of the original resources above.
            newContext = context.createConfigurationContext(configuration);
            // Same rule as isChinese() but applied to the passed code; it is skipped while the
            // application instance is still null.
            if (AppApplication.getInstance() != null)
                AppApplication.getInstance().isChinese = !"0".equals(language) && ("1".equals(language) || "zh".equalsIgnoreCase(Resources.getSystem().getConfiguration().locale.getLanguage()));
        }
        return newContext;
    }

    /**
     * "0" gives false and "1" gives true. Any other code uses the system locale, so "2" on a zh_CN
     * device gives true and on en_US gives false. If Preferences throws, the default true is kept.
     */
    public boolean isChinese() {
        boolean result = true;
        try {
            String language = Preferences.getLanguage();
            if ("0".equals(language)) {
                result = false;
            } else if (!"1".equals(language)) {
                result = "zh".equalsIgnoreCase(Resources.getSystem().getConfiguration().locale.getLanguage());
            }
        } catch (Exception e) {
        }


        return result;
    }

    /**
     * Each constant's code matches the strings saved by Preferences.saveLanguage and compared in
     * isChinese and wrapContext.
     */
    public enum LanguageType {
        ENGLISH("0"), SIMPLIFIED_CHINESE("1"), SYSTEM("2");
        private String type;

        LanguageType(String language) {
            type = language;
        }

        public String type() {
            return type;
        }
    }

    /**
     * Lazy holder: the instance is created once, on the first getInstance call.
     */
    private static class Holder {
        private final static LanguageHelper instance = new LanguageHelper();
    }
}
