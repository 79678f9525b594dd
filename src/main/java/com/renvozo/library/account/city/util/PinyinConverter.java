package com.renvozo.library.account.city.util;

import android.icu.text.Transliterator;

/** Latin spelling of a name (Chinese characters as pinyin), lower case without tones, for sorting and search. */
public class PinyinConverter {

    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator.transliterate(text).replace(" ", "");
    }
}
