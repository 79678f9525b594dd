/*
 * Reads build information from the merged config map, whose keys carry a type prefix; each lookup
 * builds the full key through TimeUtil.key from a type name and a bare key.
 */
package app.eva.channel;

import androidx.annotation.NonNull;

import java.util.Map;

public class EvaInfoMap implements EvaInfo {
    public static String BUILD_NUMBER_KEY = "eva_build_number";
    public static String PROJECT_NAME_KEY = "eva_project_name";

    public final Map<String, Object> values;

    public EvaInfoMap(@NonNull Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String getBuildNumber() {
        return getValue("string", BUILD_NUMBER_KEY, null);
    }

    @Override
    public String getProjectName() {
        return getValue("string", PROJECT_NAME_KEY, null);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getValue(@NonNull String name, @NonNull String key, T defaultValue) {
        Object value = values.get(TimeUtil.key(name, key));
        // The cast is unchecked, so a stored value of another type shows up as a
        // ClassCastException where the caller assigns the result.
        return value == null ? defaultValue : (T) value;
    }

    public static boolean isEvaKey(String key) {
        if (key == null) {
            return false;
        }
        int index = key.indexOf('/');
        // True when the text after the first '/' starts with "eva_" and has at least one more
        // character: "string/eva_a" passes, while "string/eva_" and "eva_x" fail.
        return index != -1 && key.length() > index + 5 && key.startsWith("eva_", index + 1);
    }
}
