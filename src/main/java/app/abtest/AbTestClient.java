/*
 * Defines the A/B test client contract and its two value types. AbInfo holds a version string and
 * an array of AbCode entries, each an integer code with a count. Both types can be built directly
 * or from JSON: AbInfo reads "version" and "ab_codes", and each AbCode reads "code" and "count".
 * joinCodes turns an AbInfo into the comma-separated code list that HttpConfigFetcher sends as a
 * request header and that applyCodes in PreferencesAbTestClient splits back into integers. Both
 * interface methods are marked to run off the main thread.
 */
package app.abtest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface AbTestClient {

    @Nullable
    @WorkerThread
    AbInfo loadAbInfo();

    @WorkerThread
    void applyCodes(@Nullable String code);

    final class AbInfo {

        public final String version;
        public final AbCode[] codes;

        public AbInfo(String version, @NonNull AbCode... codes) {
            this.version = version;
            this.codes = codes;
        }

        public AbInfo(JSONObject json) throws JSONException {
            // getJSONArray throws JSONException when "ab_codes" is absent, so a missing array
            // fails construction rather than giving an empty code list.
            this(json.getString("version"), AbCode.parseCodes(json.getJSONArray("ab_codes")));
        }

        @Nullable
        public String joinCodes() {

            // No codes gives null rather than an empty string.
            if (codes.length == 0) {
                return null;
            }

            final StringBuilder codeBuilder = new StringBuilder();
            // Only each code goes into the string and counts are left out: codes 12 (count 5) and
            // 34 (count 1) give "12,34".
            for (int i = 0; i < codes.length; i++) {
                codeBuilder.append(AbCode.getCode(codes[i]));
                // Adds the separator only between entries, so there is no trailing comma.
                if (i + 1 < codes.length) {
                    codeBuilder.append(',');
                }
            }

            return codeBuilder.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AbInfo abInfo = (AbInfo) o;

            // Compares versions null-safely, so two null versions count as equal.
            if (version != null ? !version.equals(abInfo.version) : abInfo.version != null)
                return false;
            //noinspection SimplifiableIfStatement
            if (!Arrays.equals(codes, abInfo.codes)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = version != null ? version.hashCode() : 0;
            // Arrays.hashCode hashes by element, which matches the element-wise Arrays.equals used
            // in equals.
            result = 31 * result + Arrays.hashCode(codes);
            return result;
        }

        @Override
        public String toString() {
            return "AbInfo{" +
                    "version='" + version + '\'' +
                    ", codes=" + Arrays.toString(codes) +
                    '}';
        }
    }

    final class AbCode {

        public final int code;
        public final int count;

        public AbCode(int code, int count) {
            this.code = code;
            this.count = count;
        }

        public AbCode(JSONObject json) throws JSONException {
            this(json.getInt("code"), json.getInt("count"));
        }

        public static int getCode(AbCode ab) {
            return ab.code;
        }

        /**
         * Null or empty input gives a zero-length array, never null.
         */
        public static AbCode[] parseCodes(@Nullable JSONArray array) throws JSONException {

            if (array == null || array.length() == 0) {
                return new AbCode[0];
            }

            AbCode[] codes = new AbCode[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, and that fails the whole
                // parse.
                codes[i] = new AbCode(array.getJSONObject(i));
            }
            return codes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AbCode abCode = (AbCode) o;

            // Two codes are equal only when both code and count match.
            if (code != abCode.code) return false;
            //noinspection SimplifiableIfStatement
            if (count != abCode.count) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = code;
            result = 31 * result + count;
            return result;
        }

        @Override
        public String toString() {
            return "AbCode{" +
                    "code=" + code +
                    ", count=" + count +
                    '}';
        }
    }
}
