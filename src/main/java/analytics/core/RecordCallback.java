package analytics.core;

/**
 * Receives one tracked value with its category, immediate flag and flags.
 */
public interface RecordCallback {

    void onTrack(int category, String event, double value, boolean immediate, int flags);

}
