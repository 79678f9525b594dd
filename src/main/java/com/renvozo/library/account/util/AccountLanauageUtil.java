package com.renvozo.library.account.util;

import java.util.Locale;

/** The language that the account pages and requests use: the device's, as a server language code. */
public final class AccountLanauageUtil {

    /** The languages that the account server knows, with their codes. */
    public enum AccountLanuage {
        ZHCN("zh-Hans", "CN"),
        ZHTW("zh-Hant", "TW"),
        EN("en", "");

        public final String lanCode;
        /** The region of the language, for building its Locale. */
        public final String countryCode;

        AccountLanuage(String lanCode, String countryCode) {
            this.lanCode = lanCode;
            this.countryCode = countryCode;
        }
    }

    private AccountLanauageUtil() {
    }

    /** The device's language: simplified or traditional Chinese, or else its language tag. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String script = locale.getScript();
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(script)
                    || (script.isEmpty() && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)));
            return traditional ? AccountLanuage.ZHTW.lanCode : AccountLanuage.ZHCN.lanCode;
        }
        return locale.getLanguage();
    }

    public static String getCurrentLanguage() {
        return getLanguage();
    }

    /** Simplified Chinese is the default language of the account pages. */
    public static boolean isDefaultLanguage() {
        return AccountLanuage.ZHCN.lanCode.equals(getLanguage());
    }
}
