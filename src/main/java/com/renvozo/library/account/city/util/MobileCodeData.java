package com.renvozo.library.account.city.util;

import com.renvozo.library.account.R;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.application.BaseApplication;

import java.io.InputStream;

/**
 * The country dialing codes of the country-code page: a JSON array of objects, each key a country
 * name and its value the code, read from the raw resource meltaza_mobile_codes.
 */
public class MobileCodeData {

    /** The language of the list read last (the page rebuilds its sections when it changes). */
    public static String loadedLanguage;

    public static InputStream openMobileCodeStream() {
        loadedLanguage = AccountLanauageUtil.getLanguage();
        return BaseApplication.getApplication().getResources().openRawResource(R.raw.meltaza_mobile_codes);
    }
}
