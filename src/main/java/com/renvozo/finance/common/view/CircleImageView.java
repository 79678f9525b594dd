/*
 * An image view that clips its drawing to a path rebuilt on every draw: a circle inscribed in the
 * view when shapeType is 1, otherwise a rounded rectangle. Setting the ratio triggers a new
 * measure, in which the height is derived from the width; radius and shape only trigger a redraw.
 */
package com.renvozo.finance.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a circle (shape type 1) or to a rectangle with rounded corners of the given
 * radius (shape type 2), whose height follows its width by the given ratio (width / height).
 */
public class CircleImageView extends AppCompatImageView {

    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private float ratio;
    /**
     * Any value other than 1 selects the rounded rectangle.
     */
    private int shapeType = 1;

    public CircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // For width 300 and ratio 1.5 the height becomes 200; a ratio of 0 or less keeps the
            // height the parent allowed.
            setMeasuredDimension(width, (int) (width / ratio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        path.reset();
        if (shapeType == 1) {
            // For a 200 × 100 view the circle has radius 50 around (100, 50), so the sides outside
            // it are cut.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        } else {
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
