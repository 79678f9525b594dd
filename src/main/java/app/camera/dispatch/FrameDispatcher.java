package app.camera.dispatch;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import camera.params.AspectRatioOption;
import camera.params.PreviewParams;
import camera.params.PreviewSize;

/**
 * Works out where a still image shows on the preview surface. The image (preview size) is fitted
 * whole and centred into the surface less the params' margins; the listener hears the shown part
 * as a fraction of the surface and in pixels (with the area it was fitted into), and the part of
 * the texture that shows (all of it, right to left when mirrored) with the params' aspect ratio.
 * A display turned a quarter (Surface.ROTATION_90/270) shows the image with its sides swapped.
 * Nothing is told until both sizes are known.
 */
public class FrameDispatcher {

    public interface Listener {
        void onValidRectChange(RectF validRect, boolean validRectChanged, Rect displayRect,
                boolean displayRectChanged, Rect areaRect);

        void onValidRectOnTextureChange(RectF textureRect, Rect textureSize, AspectRatioOption ratio);
    }

    public final Listener listener;
    public int surfaceWidth;
    public int surfaceHeight;
    public PreviewSize previewSize;
    public PreviewParams params = new PreviewParams();
    public int index;
    public int displayRotation;
    public boolean mirror;
    public final RectF validRect = new RectF();
    public final Rect displayRect = new Rect();

    public FrameDispatcher(Listener listener) {
        this.listener = listener;
    }

    public void updateSurfaceSize(int width, int height) {
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            update();
        }
    }

    public void setPreviewSize(PreviewSize size) {
        previewSize = size;
        update();
    }

    /** True when the params differ from the ones held (they are then applied). */
    public boolean applyPreviewParams(PreviewParams newParams) {
        if (newParams == null || newParams.equals(params)) {
            return false;
        }
        params = newParams.copy();
        update();
        return true;
    }

    /** Forgets the held params: the next applyPreviewParams applies and reports a change. */
    public void reset() {
        params = new PreviewParams();
    }

    public void onDisplayRotation(int rotation) {
        displayRotation = rotation;
        update();
    }

    public void setMirrorEnabled(boolean enabled) {
        mirror = enabled;
        update();
    }

    public void updateIndex(int index) {
        this.index = index;
        update();
    }

    public void update() {
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || previewSize == null
                || previewSize.width <= 0 || previewSize.height <= 0) {
            return;
        }
        Rect area = new Rect(params.previewMarginLeft, params.previewMarginTop,
                surfaceWidth - params.previewMarginRight, surfaceHeight - params.previewMarginBottom);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        boolean turned = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
        int imageWidth = turned ? previewSize.height : previewSize.width;
        int imageHeight = turned ? previewSize.width : previewSize.height;
        float scale = Math.min(area.width() / (float) imageWidth, area.height() / (float) imageHeight);
        int w = Math.round(imageWidth * scale);
        int h = Math.round(imageHeight * scale);
        int left = area.left + (area.width() - w) / 2;
        int top = area.top + (area.height() - h) / 2;
        Rect shown = new Rect(left, top, left + w, top + h);
        RectF fraction = new RectF(shown.left / (float) surfaceWidth, shown.top / (float) surfaceHeight,
                shown.right / (float) surfaceWidth, shown.bottom / (float) surfaceHeight);
        boolean fractionChanged = !fraction.equals(validRect);
        boolean shownChanged = !shown.equals(displayRect);
        validRect.set(fraction);
        displayRect.set(shown);
        listener.onValidRectChange(new RectF(fraction), fractionChanged, new Rect(shown),
                shownChanged, area);
        listener.onValidRectOnTextureChange(mirror ? new RectF(1f, 0f, 0f, 1f) : new RectF(0f, 0f, 1f, 1f),
                new Rect(0, 0, previewSize.width, previewSize.height), params.aspectRatio);
    }
}
