/*
 * Declares a source's preview parameters and whether given preview parameters are accepted or
 * available.
 */
package app.input.source;

import camera.params.PreviewParams;

public interface InputSourceHandler {
    PreviewParams getSourceInfo();
    boolean accepts(PreviewParams target);

    boolean isAvailable(PreviewParams previewParams);
}
