package lib.sdk.remote.components;

/** One dependency of a component on another type, required or optional. */
public final class Dependencies {
    public final Class<?> type;
    public final boolean required;

    private Dependencies(Class<?> type, boolean required) {
        this.type = type;
        this.required = required;
    }

    public static Dependencies required(Class<?> type) {
        return new Dependencies(type, true);
    }

    public static Dependencies optional(Class<?> type) {
        return new Dependencies(type, false);
    }
}
