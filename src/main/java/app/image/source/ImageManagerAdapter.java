/*
 * Exposes ImageCameraManager through the InputSourceHandler interface, answering false or null for
 * each call when no manager is set.
 */
package app.image.source;

import camera.params.PreviewParams;
import app.input.source.InputSourceHandler;

public class ImageManagerAdapter implements InputSourceHandler {
    public ImageCameraManager manager;

    public ImageManagerAdapter(ImageCameraManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accepts(PreviewParams params) {
        ImageCameraManager manager = this.manager;
        // Accepting means the manager took the params as a change, so equal or null params give
        // false.
        return manager != null && manager.applyPreviewParams(params);
    }

    @Override
    public PreviewParams getSourceInfo() {
        return manager == null ? null : manager.previewParams;
    }

    @Override
    public boolean isAvailable(PreviewParams params) {
        // Availability needs only a manager and non-null params; the params' contents are not
        // checked.
        return manager != null && params != null;
    }
}
