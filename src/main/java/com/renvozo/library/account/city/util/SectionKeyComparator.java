package com.renvozo.library.account.city.util;

import java.util.Comparator;

/** Orders the country-code sections A to Z, with "#" (names not starting with a letter) last. */
public class SectionKeyComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        boolean aOther = "#".equals(a);
        boolean bOther = "#".equals(b);
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
