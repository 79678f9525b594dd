package app.account.common;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Builds the configuration that shows the account pages in a given language. */
public class LocaleConfigHelper {

    /** A copy of the resources' configuration with the locale replaced. */
    public static Configuration createConfiguration(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }
}
