/*
 * Returns the stat endpoint, choosing the test host over plain HTTP when testUrl is true and the
 * other host over HTTPS otherwise.
 */
package apm.upload;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class StatUrls {
    public static String statUrl(boolean testUrl) {
        if (testUrl) {
            return "http://pre.stat.apm-collector.example/apm/stat";
        } else {
            return "https://stat.apm-collector.example/apm/stat";
        }
    }
}
