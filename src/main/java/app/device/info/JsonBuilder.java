/*
 * Wraps an org.json object in a Builder whose setters swallow JSONException and return the
 * builder, so calls can be chained, and whose getters fall back to a default instead of throwing.
 * The static factories differ only in name and input: those taking text first turn it into an
 * object through toJson, and the rest take an object. Every Builder keeps the one object it was
 * given and changes it in place, so get() and toString() show all earlier puts.
 */
package app.device.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small wrapper around a {@link JSONObject}: typed getters with defaults and chained setters that
 * never throw.
 */
public final class JsonBuilder {

    private JsonBuilder() {
    }

    public static Builder create(JSONObject json) {
        return new Builder(json);
    }

    public static Builder with(JSONObject json) {
        return new Builder(json);
    }

    public static Builder fromJson(JSONObject json) {
        return new Builder(json);
    }

    public static Builder fromObject(JSONObject json) {
        return new Builder(json);
    }

    public static Builder newBuilder(JSONObject json) {
        return new Builder(json);
    }

    public static Builder from(JSONObject json) {
        return new Builder(json);
    }

    public static Wrapper wrap(JSONObject json) {
        return new Wrapper(json);
    }

    /** Parses text; empty or malformed text gives an empty object. */
    public static Builder parse(String text) {
        return new Builder(toJson(text));
    }

    public static Builder fromString(String text) {
        return new Builder(toJson(text));
    }

    public static Wrapper wrap(String text) {
        return new Wrapper(toJson(text));
    }

    /**
     * Shared by parse, fromString and wrap(String): a null or empty string skips parsing, and text
     * that fails to parse is dropped, so callers always get an object and never an exception.
     */
    private static JSONObject toJson(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException ignored) {
                // falls through to an empty object
            }
        }
        return new JSONObject();
    }

    public static class Builder {
        private final JSONObject json;

        Builder(JSONObject json) {
            // A null object becomes a fresh empty one, so no getter or put has to check for null.
            this.json = json == null ? new JSONObject() : json;
        }

        /**
         * Hands back the backing object itself, so later puts through this builder still change
         * what the caller holds.
         */
        public JSONObject get() {
            return json;
        }

        public Builder put(String key, Object value) {
            try {
                // With org.json, a null value removes the key instead of storing it.
                json.put(key, value);
            } catch (JSONException ignored) {
                // a NaN or infinite number is left out
            }
            return this;
        }

        public Builder putParam(String key, String value) {
            return put(key, value);
        }

        public Builder putString(String key, String value) {
            return put(key, value);
        }

        public Builder putValue(String key, Object value) {
            return put(key, value);
        }

        public Builder putJson(String key, JSONObject value) {
            return put(key, value);
        }

        public Builder putInt(String key, int value) {
            return put(key, value);
        }

        public Builder putLong(String key, long value) {
            return put(key, value);
        }

        public Builder putDouble(String key, double value) {
            return put(key, value);
        }

        public Builder putBoolean(String key, boolean value) {
            return put(key, value);
        }

        public String getString(String key) {
            return getString(key, null);
        }

        public String getString(String key, String defaultValue) {
            // The has/isNull check matters because optString turns an explicit JSON null into the
            // text "null". For {"a":null}, getString("a", "x") returns "x"; for {"n":5},
            // getString("n") returns "5", since optString turns numbers into text.
            return json.has(key) && !json.isNull(key) ? json.optString(key, defaultValue) : defaultValue;
        }

        public int getInt(String key) {
            return json.optInt(key);
        }

        public int getInt(String key, int defaultValue) {
            return json.optInt(key, defaultValue);
        }

        public long getLong(String key) {
            return json.optLong(key);
        }

        public long getLong(String key, long defaultValue) {
            return json.optLong(key, defaultValue);
        }

        public double getDouble(String key) {
            // The 0 is passed on purpose: optDouble with no fallback returns NaN for a missing or
            // non-numeric key, and this overload returns 0 like the int and long getters.
            return json.optDouble(key, 0);
        }

        public double getDouble(String key, double defaultValue) {
            return json.optDouble(key, defaultValue);
        }

        public boolean getBoolean(String key) {
            return json.optBoolean(key);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return json.optBoolean(key, defaultValue);
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }

    /** The same wrapper, under the name that some callers use. */
    public static class Wrapper extends Builder {
        Wrapper(JSONObject json) {
            super(json);
        }
    }
}
