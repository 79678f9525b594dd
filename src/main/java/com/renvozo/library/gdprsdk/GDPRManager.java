package com.renvozo.library.gdprsdk;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Whether the user is under the GDPR (the device's country is in the EU/EEA or the UK); the SDK
 * then collects no ids.
 */
public final class GDPRManager {
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"));

    private GDPRManager() {
    }

    public static boolean isInGdprRegion(Context context) {
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().getLocales().get(0);
        return GDPR_COUNTRIES.contains(locale.getCountry().toUpperCase(Locale.US));
    }
}
