/*
 * Applies the app language. The codes "0", "1" and "2" pick English, Simplified Chinese or the
 * system locale. switchLanguage writes that locale into the context's resources and can save the
 * choice. wrapContext builds a context carrying the saved locale, and isChinese reads the same
 * code.
 */
package com.norvavel.baselibrary.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * 设置语言的工具类
 */

public class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, and class loading makes that thread-safe.
     */
    public static LanguageHelper getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final LanguageHelper instance = new LanguageHelper();
    }

    public void setLanguage(Context context, String language, boolean save) {
        try {
            // Any code other than "0" or "1", null included, maps to SYSTEM.
            switchLanguage(context, LanguageType.ENGLISH.type().equals(language) ? LanguageType.ENGLISH : LanguageType.SIMPLIFIED_CHINESE.type().equals(language) ? LanguageType.SIMPLIFIED_CHINESE : LanguageType.SYSTEM, save);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchLanguage(Context context, LanguageType languageType, boolean save) {
        Locale targetLocale;
        switch (languageType) {
            case ENGLISH:
                targetLocale = Locale.ENGLISH;
                break;
            case SIMPLIFIED_CHINESE:
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case SYSTEM:
                // Reads the device locale from system resources, not the app's configuration,
                // which this method may already have overridden.
                targetLocale = Resources.getSystem().getConfiguration().locale;
                break;
            default:
                targetLocale = Resources.getSystem().getConfiguration().locale;
                break;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = targetLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        if (save) {
            Preferences.saveLanguage(languageType);
        }
    }

    public Context wrapContext(Context context) {
        return wrapContext(context, Preferences.getLanguage());
    }

    public Context wrapContext(Context context, String language) {
        // Before API 17 the context is returned unchanged; from then on the resources are updated
        // in place and also wrapped in a new configuration context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale targetLocale = LanguageType.ENGLISH.type().equals(language) ? Locale.ENGLISH : LanguageType.SIMPLIFIED_CHINESE.type().equals(language) ? Locale.SIMPLIFIED_CHINESE : Resources.getSystem().getConfiguration().locale;
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = targetLocale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    /**
     * 是否是中文
     */
    public boolean isChinese() {
        try {
            String language = Preferences.getLanguage();
            // "0" means English and "1" Chinese; any other code follows whether the system
            // locale's language is "zh", and any exception yields true.
            if ("0".equals(language)) {
                return false;
            } else if ("1".equals(language)) {
                return true;
            } else {
                Locale locale = Resources.getSystem().getConfiguration().locale;
                return "zh".equalsIgnoreCase(locale.getLanguage());
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Each constant's type() string is the code compared against stored and passed-in language
     * values.
     */
    public enum LanguageType {
        ENGLISH("0"),
        SIMPLIFIED_CHINESE("1"),
        SYSTEM("2"),
        ;

        private String type;

        LanguageType(String type) {
            this.type = type;
        }

        public String type() {
            return type;
        }
    }
}
