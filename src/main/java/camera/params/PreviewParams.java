/*
 * Holds how the preview surface and preview area are placed: Gravity alignments, vertical offsets,
 * four margins, an aspect ratio and a preview width and height. copy() and the copy constructor
 * give a separate object. equals and hashCode compare the layout fields together with the aspect
 * ratio.
 */
package camera.params;

import android.annotation.SuppressLint;
import android.view.Gravity;

import androidx.annotation.RestrictTo;

@SuppressLint("WrongConstant")
public class PreviewParams {

    /**
     * Both alignments start at Gravity.NO_GRAVITY, and every offset and margin starts at 0.
     */
    public int surfaceAlign = Gravity.NO_GRAVITY;
    public int surfaceOffsetY = 0;

    public int previewMarginLeft = 0;
    public int previewMarginTop = 0;

    public int previewMarginRight = 0;
    public int previewMarginBottom = 0;

    public int previewOffsetY = 0;
    public int previewAlign = Gravity.NO_GRAVITY;

    public AspectRatioOption aspectRatio = null;
    public int previewWidth = 0;
    public int previewHeight = 0;

    public PreviewParams(AspectRatioOption aspectRatio) {
        // The no-argument constructor runs first and the ratio is set afterwards; the same
        // AspectRatioOption object is kept.
        this();
        this.aspectRatio = aspectRatio;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public PreviewParams() {
        // Reassigns the same defaults the field initializers give; aspectRatio stays null and the
        // preview size stays 0.
        this.surfaceAlign = Gravity.NO_GRAVITY;
        this.surfaceOffsetY = 0;

        this.previewMarginLeft = 0;
        this.previewMarginTop = 0;

        this.previewMarginRight = 0;
        this.previewMarginBottom = 0;

        this.previewOffsetY = 0;
        this.previewAlign = Gravity.NO_GRAVITY;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public PreviewParams copy() {
        // Delegates to the copy constructor, so it copies exactly what that constructor copies.
        return new PreviewParams(this);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public PreviewParams(PreviewParams other) {
        // Margins, alignments and offsets are copied by value and the aspectRatio reference is
        // shared. previewWidth and previewHeight keep their initial 0 in the new object.
        this.previewMarginLeft = other.previewMarginLeft;
        this.previewMarginTop = other.previewMarginTop;

        this.previewMarginRight = other.previewMarginRight;
        this.previewMarginBottom = other.previewMarginBottom;

        this.surfaceAlign = other.surfaceAlign;
        this.surfaceOffsetY = other.surfaceOffsetY;

        this.aspectRatio = other.aspectRatio;

        this.previewOffsetY = other.previewOffsetY;
        this.previewAlign = other.previewAlign;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof PreviewParams)) return false;

        PreviewParams other = (PreviewParams) o;
        // Compares the eight int layout fields, and compares aspectRatio by reference;
        // previewWidth and previewHeight are not compared. Because AspectRatioOption keeps
        // identity equality, two separate ratio objects with the same name and sizes still make
        // the params unequal.
        return !(this.previewOffsetY != other.previewOffsetY
                || this.previewAlign != other.previewAlign
                || this.surfaceAlign != other.surfaceAlign
                || this.surfaceOffsetY != other.surfaceOffsetY
                || this.previewMarginLeft != other.previewMarginLeft
                || this.previewMarginTop != other.previewMarginTop
                || this.previewMarginRight != other.previewMarginRight
                || this.previewMarginBottom != other.previewMarginBottom
                || this.aspectRatio != other.aspectRatio);
    }

    @Override
    public int hashCode() {
        // Combines the same nine values that equals checks with the usual multiply-by-31 chain, so
        // equal objects hash equal. A null aspectRatio adds 0.
        int result = surfaceAlign;
        result = 31 * result + surfaceOffsetY;
        result = 31 * result + previewMarginLeft;
        result = 31 * result + previewMarginTop;
        result = 31 * result + previewMarginRight;
        result = 31 * result + previewMarginBottom;
        result = 31 * result + previewOffsetY;
        result = 31 * result + previewAlign;
        result = 31 * result + (aspectRatio != null ? aspectRatio.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The preview width and height are left out, and the ratio prints as its name through
        // AspectRatioOption.toString.
        final StringBuilder sb = new StringBuilder("PreviewParams{");
        sb.append("surfaceAlign=").append(surfaceAlign);
        sb.append(", surfaceOffsetY=").append(surfaceOffsetY);
        sb.append(", previewMarginLeft=").append(previewMarginLeft);
        sb.append(", previewMarginTop=").append(previewMarginTop);
        sb.append(", previewMarginRight=").append(previewMarginRight);
        sb.append(", previewMarginBottom=").append(previewMarginBottom);
        sb.append(", previewOffsetY=").append(previewOffsetY);
        sb.append(", previewAlign=").append(previewAlign);
        sb.append(", aspectRatio=").append(aspectRatio);
        sb.append('}');
        return sb.toString();
    }
}
