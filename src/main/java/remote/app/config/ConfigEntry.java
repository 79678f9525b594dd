package remote.app.config;

/**
 * One value of the remote configuration, kept as the text it was delivered in and read as the
 * type the caller asks for. A value that does not read as that type throws
 * IllegalArgumentException (NumberFormatException for numbers).
 */
public class ConfigEntry {

    public final String value;

    public ConfigEntry(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }

    public boolean getBoolean() {
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        throw new IllegalArgumentException("not a boolean: " + value);
    }

    public long getLong() {
        return Long.parseLong(value.trim());
    }
}
