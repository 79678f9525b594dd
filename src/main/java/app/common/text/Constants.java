package app.common.text;

/**
 * Text helpers for the media dump logs.
 */
public final class Constants {

    private Constants() {
    }

    /** One log line: the label, then the content. */
    public static String formatLog(String label, String content) {
        return label + ": " + content;
    }
}
