/*
 * Shared reporter contract: mark named events, read their timestamps and report whether enabled.
 */
package app.camera.diagnostics.api;

import androidx.annotation.NonNull;

public interface BaseStatisticsReporter {
    void markEvent(String eventName);
    long getTimestamp(String eventName);
    long getTimestampFor(@NonNull String eventName, int checkpoint);
    boolean isEnabled();
}
