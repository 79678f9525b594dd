/*
 * Renders a drawable in text with its vertical center on the text's ascent-to-descent midpoint
 * rather than the baseline; the span width comes from the drawable's right bound.
 */
package app.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * 垂直居中的ImageSpan.
 *
 */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas, text: CharSequence,
        start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int,
        paint: Paint
    ) {
        val drawable = drawable ?: return

        val fontMetricsInt = paint.fontMetricsInt
        // ascent is negative, so y=100, ascent=-40, descent=10 gives 85; subtracting half the
        // bounds bottom (19 gives 75.5) centers the drawable there.
        var transY = y + (fontMetricsInt.descent + fontMetricsInt.ascent) / 2.0f
        transY -= drawable.bounds.bottom / 2.0f

        canvas.save()
        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return drawable?.bounds?.right ?: return super.getSize(paint, text, start, end, fm)
    }
}
