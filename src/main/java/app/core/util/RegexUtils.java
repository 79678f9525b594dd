/*
 * Matches text against a shared, settable pattern, and recognises mainland mobile numbers.
 */
package app.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * Regex pattern
     */
    public static String pattern = "";

    public static boolean find(String input){
        // The pattern is compiled on every call, so a change to the field applies at once; find
        // succeeds on a match anywhere in input.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String input) {
        return input != null && input.matches("1\\d{10}");
    }
}
