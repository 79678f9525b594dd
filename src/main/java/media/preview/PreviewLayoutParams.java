package media.preview;

import android.view.Gravity;

/** Where a preview sits in its view: alignment, margins and offsets of the preview and its surface. */
public class PreviewLayoutParams {
    public int previewAlign = Gravity.NO_GRAVITY;
    public int previewMarginLeft = 0;
    public int previewMarginTop = 0;
    public int previewMarginRight = 0;
    public int previewMarginBottom = 0;
    public int previewOffsetY = 0;
    public int surfaceAlign = Gravity.NO_GRAVITY;
    public int surfaceOffsetY = 0;
}
