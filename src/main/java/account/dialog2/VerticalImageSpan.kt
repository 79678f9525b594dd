/*
 * Draws an image span centred vertically on its text line instead of resting on the baseline,
 * optionally mirrored upside down. getSize first widens the line's font metrics to fit the
 * drawable, and draw then offsets the drawable to the middle of the line box.
 */
package account.dialog2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan

class VerticalImageSpan constructor(
    drawable: Drawable,
    private val mFlipped: Boolean = false
) : ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val b = drawable ?: return
        canvas.save()
        val transY: Int
        if (mFlipped) {
            canvas.scale(1.0f, -1.0f)
            transY = (bottom - top) / 2 - b.bounds.height() / 2
            // With top 0, bottom 40 and a 20-pixel-high drawable, transY is 10 and the translation
            // is -30. Under the y mirror the drawable covers 10..30, the same band as the
            // unflipped case.
            canvas.translate(x, (top - bottom).toFloat() + transY - top)
        } else {
            transY = (bottom - top) / 2 - b.bounds.height() / 2
            canvas.translate(x, top + transY.toFloat())
        }
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val drawable = drawable
        val rect = drawable.bounds
        if (fontMetricsInt != null) {
            val fmPaint = paint.fontMetricsInt
            val fontHeight = fmPaint.descent - fmPaint.ascent
            val drHeight = rect.bottom - rect.top
            val centerY = fmPaint.ascent + fontHeight / 2

            // The line is stretched to the drawable height, centred on the font's middle. For
            // example, ascent -30, descent 10 and a 60-high drawable give centerY -10, ascent -40
            // and descent 20.
            fontMetricsInt.ascent = centerY - drHeight / 2
            fontMetricsInt.top = fontMetricsInt.ascent
            fontMetricsInt.bottom = centerY + drHeight / 2
            fontMetricsInt.descent = fontMetricsInt.bottom
        }
        // The span's advance width is the right edge of the drawable bounds.
        return rect.right
    }
}
