/*
 * Produces a language tag for a Locale and keeps one shared LanguageTag instance per locale in a
 * concurrent map. On API 21 and up, toLanguageTag defers to Locale.toLanguageTag. On older
 * releases it assembles the tag from LocaleParts and caches the result in the instance.
 */
package app.locale;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.RestrictTo;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LanguageTag for {@link Locale}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LanguageTag {

  public static final Map<Locale, LanguageTag> CACHE = new ConcurrentHashMap<>(1);

  public static LanguageTag forLocale(Locale locale) {
    LanguageTag tag = CACHE.get(locale);
    if (tag == null) {
      // The second lookup under the lock stops two threads from storing different instances for
      // the same locale.
      synchronized (CACHE) {
        tag = CACHE.get(locale);
        if (tag == null) {
          tag = new LanguageTag(locale);
          CACHE.put(locale, tag);
        }
      }
    }
    return tag;
  }

  // Guarded by this.
  public String languageTag;
  public Locale locale;

  public LanguageTag(Locale locale) {
    this.locale = locale;
  }

  @SuppressLint("NewApi")
  public String toLanguageTag() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return locale.toLanguageTag();
    } else {
      return buildLanguageTag();
    }
  }

  /**
   * Builds the tag from the locale's parts and caches it.
   */
  public final String buildLanguageTag() {
    if (languageTag != null) {
      return languageTag;
    }

    LocaleParts parts = LocaleParts.of(locale);

    StringBuilder sb = new StringBuilder();
    String language = parts.language();
    if (language.length() > 0) {
      sb.append(LocaleParts.formatLanguage(language));
    }

    String script = parts.script();
    if (script.length() > 0) {
      sb.append("-").append(LocaleParts.formatScript(script));
    }

    String region = parts.region();
    if (region.length() > 0) {
      sb.append("-").append(LocaleParts.formatRegion(region));
    }

    for (String variant : parts.variants()) {
      sb.append("-").append(variant);
    }
    
    for (String extension : parts.extensions()) {
      sb.append("-").append(LocaleParts.formatExtension(extension));
    }

    String privateUse = parts.privateUse();
    if (privateUse.length() > 0) {
      // The private-use "x" segment gets a leading hyphen only when something precedes it, so a
      // locale with only private use yields "x-abc" rather than "-x-abc".
      if (sb.length() > 0) {
        sb.append("-");
      }
      sb.append("x");
      sb.append("-").append(privateUse);
    }

    String tag = sb.toString();
    // The tag is built outside the lock. The first stored value wins and is returned, so
    // concurrent callers all get the same string.
    synchronized (this) {
      if (languageTag == null) {
        languageTag = tag;
      }
    }
    return languageTag;
  }
}
