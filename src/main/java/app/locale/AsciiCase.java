/*
 * Case conversion and character tests limited to ASCII; other characters pass through unchanged or
 * fail the tests, whatever the locale. Each string converter finds the first character that needs
 * changing and returns the input itself if there is none. Otherwise it copies into a new array and
 * converts from that index on.
 */
package app.locale;

public final class AsciiCase {

  public static char toLowerChar(char c) {
    // Adding 'a' - 'A' (32) shifts an uppercase letter down, e.g. 'C' (67) becomes 'c' (99).
    return isUpperAscii(c) ? (char) (c + 'a' - 'A') : c;
  }

  public static char toUpperChar(char c) {
    return isLowerAscii(c) ? (char) (c - 'a' + 'A') : c;
  }

  public static boolean isUpperAscii(char c) {
    return c >= 'A' && c <= 'Z';
  }

  public static boolean isLowerAscii(char c) {
    return c >= 'a' && c <= 'z';
  }

  public static String toLowerString(String s) {
    int len = s.length();
    int idx = 0;

    // skip over the already lowercase chars
    for (; idx < len; ++idx) {
      if (isUpperAscii(s.charAt(idx))) {
        break;
      }
    }

    if (idx == len) {
      return s;
    }

    char[] buf = new char[len];
    for (int i = 0; i < len; ++i) {
      char c = s.charAt(i);
      if (i >= idx) {
        c = toLowerChar(c);
      }
      buf[i] = c;
    }
    return new String(buf);
  }

  public static String toUpperString(String s) {
    int len = s.length();
    int idx = 0;

    // skip over the already uppercase chars
    for (; idx < len; ++idx) {
      if (isLowerAscii(s.charAt(idx))) {
        break;
      }
    }

    if (idx == len) {
      return s;
    }

    char[] buf = new char[len];
    for (int i = 0; i < len; ++i) {
      char c = s.charAt(i);
      if (i >= idx) {
        c = toUpperChar(c);
      }
      buf[i] = c;
    }
    return new String(buf);
  }

  public static String toTitleCase(String s) {
    int len = s.length();
    if (len == 0) {
      return s;
    }

    int idx = 0;
    // A lowercase first char keeps idx at 0, so the whole string is rewritten. Otherwise the scan
    // skips ahead to the first later uppercase char: "HeLLo" gives idx 2 and becomes "Hello",
    // while "Hello" reaches len and is returned as is.
    if (!isLowerAscii(s.charAt(idx))) {
      // skip over the already title case chars
      for (++idx; idx < len; ++idx) {
        if (isUpperAscii(s.charAt(idx))) {
          break;
        }
      }
    }

    if (idx == len) {
      return s;
    }

    char[] buf = new char[len];
    for (int i = 0; i < len; ++i) {
      char c = s.charAt(i);
      // The first char is uppercased only when idx is 0; chars before idx are kept and the rest
      // are lowercased.
      if (i == 0 && idx == 0) {
        c = toUpperChar(c);
      } else if (i < idx) {
        // skip
      } else {
        c = toLowerChar(c);
      }
      buf[i] = c;
    }
    return new String(buf);
  }

  /**
   * An empty string returns true here, as in isDigits and isAlphanumeric, because the loop never
   * runs.
   */
  public static boolean isAsciiLetters(String s) {
    int len = s.length();
    for (int i = 0; i < len; ++i) {
      if (!isAsciiLetter(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isAsciiLetter(char c) {
    return isUpperAscii(c) || isLowerAscii(c);
  }

  public static boolean isDigits(String s) {
    int len = s.length();
    for (int i = 0; i < len; ++i) {
      if (!isDigit(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  public static boolean isAlphanumeric(String s) {
    int len = s.length();
    for (int i = 0; i < len; ++i) {
      if (!isAsciiLetterOrDigit(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isAsciiLetterOrDigit(char c) {
    return isAsciiLetter(c) || isDigit(c);
  }
}
