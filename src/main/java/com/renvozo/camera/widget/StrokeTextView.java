/*
 * Text view that either paints an outline behind its text or fills the text with a horizontal
 * three-color gradient. Attributes read at construction set the stroke and gradient values, and
 * updateStrokePaint derives a separate stroke paint from the view's own paint. On each draw the
 * stroke is painted line by line from the layout, and then the normal text is drawn over it, so
 * the outline shows around the glyph edges. The stroke is skipped while the gradient is active,
 * and the stroke paint is rebuilt when the text size changes.
 */
package com.renvozo.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.renvozo.camera.R;

public class StrokeTextView extends AppCompatTextView {
    /**
     * Width taken at the first nonzero size change; the gradient spans this many pixels and stays
     * absent while it is 0.
     */
    public int mViewWidth;
    public boolean mShaderTextOpen;
    public TextPaint mStrokePaint;
    public int mStrokeWidth;
    public int mStrokeColor;
    /**
     * Set to 60% of the normal alpha, e.g. a normal alpha of 200 gives (int)(200 * 0.6f) = 120.
     */
    public int mPressedStrokeAlpha;
    public int mNormalStrokeAlpha;
    public int mStartColor;       //颜色渐变
    public int mMiddleColor;
    public int mEndColor;
    /**
     * Built lazily and cached, so later width or color changes do not rebuild it.
     */
    public LinearGradient mLinearGradient;
    public boolean mStrokeEnabled;


    public StrokeTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    /**
     * Missing attributes fall back to a stroke width of 2 px, stroke enabled, gradient off, and
     * one resource color for the stroke and all three gradient stops. The TypedArray is recycled
     * before the stroke paint is built from the values read here.
     */
    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.mtz_StrokeTextView);
        mStrokeWidth = attrsArray.getDimensionPixelOffset(R.styleable.mtz_StrokeTextView_mtz_stv_stroke_width, 2);
        mStrokeColor = attrsArray.getColor(R.styleable.mtz_StrokeTextView_mtz_stv_stroke_color, getResources().getColor(R.color.mtz_black_30));
        mStrokeEnabled = attrsArray.getBoolean(R.styleable.mtz_StrokeTextView_mtz_stv_stroke_enable, true);
        mShaderTextOpen = attrsArray.getBoolean(R.styleable.mtz_StrokeTextView_mtz_stv_shader_text_open, false);
        mStartColor = attrsArray.getColor(R.styleable.mtz_StrokeTextView_mtz_stv_start_color, getResources().getColor(R.color.mtz_black_30));
        mMiddleColor = attrsArray.getColor(R.styleable.mtz_StrokeTextView_mtz_stv_middle_color, getResources().getColor(R.color.mtz_black_30));
        mEndColor = attrsArray.getColor(R.styleable.mtz_StrokeTextView_mtz_stv_end_color, getResources().getColor(R.color.mtz_black_30));
        attrsArray.recycle();
        updateStrokePaint();
    }

    /**
     * Returns null when the gradient is off, and also while mViewWidth is 0. Color stops sit at 0,
     * 0.5 and 1 across the width and are mirrored beyond it.
     */
    private LinearGradient getLinearGradient() {
        if (mShaderTextOpen) {
            if (mLinearGradient == null && mViewWidth > 0) {
                mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0, new int[]{mStartColor, mMiddleColor, mEndColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR);
            }
            return mLinearGradient;
        }
        return null;
    }


    /**
     * Copies the current text paint so the stroke matches text size and typeface, then overrides
     * style, color and width. The color comes from mStrokeColor, so a color set through
     * setStrokeColor is replaced on the next rebuild.
     */
    public void updateStrokePaint() {
        final TextPaint paint = this.getPaint();
        if (paint != null) {
            mStrokePaint = new TextPaint(paint);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            mNormalStrokeAlpha = mStrokePaint.getAlpha();
            mPressedStrokeAlpha = (int) (mNormalStrokeAlpha * 0.6f);
        }
    }

    /**
     * The stroke is drawn before super.onDraw so the filled text lands on top of the outline.
     */
    @Override
    public void onDraw(final Canvas canvas) {
        LinearGradient linearGradient = getLinearGradient();
        if (getPaint() != null) {
            // Setting a null shader clears a gradient left by an earlier draw once the gradient is
            // turned off.
            getPaint().setShader(linearGradient);
        }
        final boolean needDrawStroke =
                this.getWidth() > 0 && this.getHeight() > 0 && mStrokePaint != null && mStrokeEnabled && linearGradient == null;

        if (needDrawStroke) {
            final int lineCount = this.getLineCount();
            final int maxLines = this.getMaxLines();
            final Layout layout = this.getLayout();
            if (layout != null) {
                final CharSequence text = layout.getText();
                if (lineCount > 0 && maxLines > 0 && text != null) {
                    // Only a selected, unpressed view uses the full stroke alpha; pressed or
                    // unselected views get the reduced one.
                    if (this.isPressed() || !this.isSelected()) {
                        mStrokePaint.setAlpha(mPressedStrokeAlpha);
                    } else {
                        mStrokePaint.setAlpha(mNormalStrokeAlpha);
                    }
                    final int textLength = text.length();
                    final int baseLine = this.getBaseline();
                    // Moves layout baselines onto the view's own baseline, which includes top
                    // padding and gravity; e.g. view baseline 40 and first layout baseline 30 give
                    // an offset of 10 added to every line.
                    int offset = baseLine - layout.getLineBaseline(0);

                    for (int i = 0; i < lineCount && i < maxLines; i++) {
                        final int lineStart = layout.getLineStart(i);
                        final int lineEnd = layout.getLineEnd(i);

                        // The bounds check keeps subSequence from throwing when layout offsets and
                        // text length disagree.
                        if (lineStart >= 0 && lineStart <= textLength && lineEnd >= lineStart && lineEnd <= textLength) {
                            final String lineText = text.subSequence(lineStart, lineEnd).toString();
                            final float x = layout.getLineLeft(i) + this.getPaddingLeft();
                            final float y = layout.getLineBaseline(i) + offset;
                            if (!TextUtils.isEmpty(lineText)) {
                                canvas.drawText(lineText, x, y, mStrokePaint);
                            }
                        }
                    }

                }
            }
        }

        super.onDraw(canvas);

        // If the text size changed since the stroke paint was built, e.g. through auto-sizing, the
        // paint is rebuilt and a redraw requested so the next pass strokes at the new size.
        if (getPaint() != null && (mStrokePaint.getTextSize() != getPaint().getTextSize()) && needDrawStroke){
            updateStrokePaint();
            this.invalidate();
        }
    }


    /**
     * mViewWidth is written only while it is 0, so later size changes keep the first nonzero
     * width.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
        }
    }

    /**
     * Rebuilds the stroke paint so its text size follows the new size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        updateStrokePaint();
    }


    /**
     * Changes only the live stroke paint and redraws; does nothing without a stroke paint or when
     * the color is unchanged.
     */
    public void setStrokeColor(int color) {
        if (mStrokePaint != null && mStrokePaint.getColor() != color) {
            mStrokePaint.setColor(color);
            postInvalidate();
        }
    }

    /**
     * Copies the typeface actually applied to the view paint, so outline and fill glyphs match.
     */
    public void setStrokeViewTypeface(@Nullable final Typeface typeface) {
        super.setTypeface(typeface);
        if (mStrokePaint != null) {
            mStrokePaint.setTypeface(this.getPaint().getTypeface());
        }
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setmShadeTextOpen(boolean mShaderTextOpen) {
        this.mShaderTextOpen = mShaderTextOpen;
    }
}
