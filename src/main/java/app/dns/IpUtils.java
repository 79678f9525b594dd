/*
 * Classifies address strings by their characters alone, without parsing them into addresses.
 */
package app.dns;

import com.google.gson.Gson;

import java.util.regex.Pattern;

public class IpUtils {
    public static final Pattern IPV4_PATTERN = Pattern.compile("([0-9]{1,3}\\.)+([0-9]{1,3})$");

    static {
        new Gson();
    }

    public static boolean isIpv4(String ip) {
        return IPV4_PATTERN.matcher(ip).find();
    }

    public static boolean isIpv6(String ip) {
        // Any string that contains a colon counts, except the exact texts "::" and "::1".
        return (ip.contains(":")
                && !ip.equals("::")
                && !ip.equals("::1")); // 排除 localhost
    }
}
