/*
 * Base reporter extended with preview-size callback, status, debug-mode and size reporting.
 */
package app.camera.diagnostics.api;

import camera.params.PreviewSize;

public interface ExtendedStatisticsReporter extends BaseStatisticsReporter {
    void setCallback(PreviewSize size);

    void reportStatus(boolean active, boolean force);

    void setDebugMode(boolean enabled);

    void reportSize(int width, int height);
}
