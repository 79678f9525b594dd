/*
 * Shows a photo under a crop box that the user drags and pinches. layoutBox places the box from
 * the view size, padding and ratio, then fitBitmap scales the photo to just cover it, centred;
 * each drag or pinch changes the one shared matrix and keepCovered pulls the photo back over the
 * box. onDraw draws through that matrix, dims the outside and strokes the border.
 */
package com.renvozo.library.account.photocrop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The photo crop view: a crop box (side padding, width-to-height ratio, corner radius, border width)
 * over the photo, which the user moves and zooms under it; the photo always covers the box.
 */
public class MeltaZaPhotoCropView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int clipBoxPadding;
    private int clipBoxRadius;
    private float clipBoxRatio = 1f;
    private int clipBoxWidth;
    private float lastX;
    private float lastY;

    public MeltaZaPhotoCropView(Context context) {
        this(context, null);
    }

    public MeltaZaPhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setClipBoxPadding(int clipBoxPadding) {
        this.clipBoxPadding = clipBoxPadding;
        layoutBox();
    }

    public void setClipBoxRadius(int clipBoxRadius) {
        this.clipBoxRadius = clipBoxRadius;
        invalidate();
    }

    public void setClipBoxRatio(float clipBoxRatio) {
        // A non-positive ratio falls back to 1, which keeps the division in layoutBox from giving
        // an infinite or negative height.
        this.clipBoxRatio = clipBoxRatio > 0 ? clipBoxRatio : 1f;
        layoutBox();
    }

    public void setClipBoxWidth(int clipBoxWidth) {
        this.clipBoxWidth = clipBoxWidth;
        borderPaint.setStrokeWidth(clipBoxWidth);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitBitmap();
    }

    /** The crop box in view coordinates. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /** The photo's on-screen scale. */
    public float getBitmapScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only equal x and y factors are ever applied and nothing rotates, so the x scale is the
        // photo's scale.
        return values[Matrix.MSCALE_X];
    }

    /** Where the photo is drawn: its scale and translation in view coordinates. */
    public Matrix getBitmapMatrix() {
        return new Matrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutBox();
    }

    private void layoutBox() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is 0; onSizeChanged places the box later.
        if (w == 0 || h == 0) {
            return;
        }
        // Example: width 1080, padding 40 and ratio 1.5 give a box 1000 by 666.7, and on a height
        // of 1920 its top sits at 626.7.
        float boxWidth = w - 2f * clipBoxPadding;
        float boxHeight = boxWidth / clipBoxRatio;
        float top = (h - boxHeight) / 2f;
        cropRect.set(clipBoxPadding, top, clipBoxPadding + boxWidth, top + boxHeight);
        fitBitmap();
    }

    private void fitBitmap() {
        if (bitmap == null || cropRect.isEmpty()) {
            invalidate();
            return;
        }
        // The larger ratio makes the photo cover the box: for that box a 2000 by 1000 photo gets
        // max(0.5, 0.667) = 0.667, and its extra width hangs 166.7 off each side.
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        // Reset drops any earlier drag or zoom, so a new bitmap, padding or ratio starts fitted
        // again.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        invalidate();
    }

    /** Scales up and moves the photo back so that it covers the crop box. */
    private void keepCovered() {
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        float grow = Math.max(cropRect.width() / shown.width(), cropRect.height() / shown.height());
        // Above 1 means the photo is smaller than the box on at least one side; scaling about the
        // box centre restores coverage before the edges are checked.
        if (grow > 1f) {
            matrix.postScale(grow, grow, cropRect.centerX(), cropRect.centerY());
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        float dx = 0;
        float dy = 0;
        // Each edge gap becomes a shift back to the box: a photo whose left edge sits at 60
        // against a box edge at 40 moves by -20.
        if (shown.left > cropRect.left) dx = cropRect.left - shown.left;
        if (shown.right < cropRect.right) dx = cropRect.right - shown.right;
        if (shown.top > cropRect.top) dy = cropRect.top - shown.top;
        if (shown.bottom < cropRect.bottom) dy = cropRect.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; a drag runs only while no pinch is in
        // progress.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepCovered();
                invalidate();
            }
            // Updated on down as well as move, so the first move's delta starts at the touch
            // point.
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When the first finger lifts, the other one's position becomes the drag base, so the
            // photo does not jump on the next move.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The box is added in the opposite direction to the full rect, so under the path's default
        // winding fill it stays a hole and only the outside is dimmed.
        mask.addRoundRect(cropRect, clipBoxRadius, clipBoxRadius, Path.Direction.CCW);
        canvas.drawPath(mask, maskPaint);
        if (clipBoxWidth > 0) {
            canvas.drawRoundRect(cropRect, clipBoxRadius, clipBoxRadius, borderPaint);
        }
    }
}
