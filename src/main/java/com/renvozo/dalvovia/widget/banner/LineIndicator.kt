/*
 * A page indicator drawn as a single rounded bar. The whole view is filled with the inactive
 * color, and a segment one indicator wide is drawn in the active color at the selected page's
 * offset. The pager reports the page count through onPageSizeChanged, which hides the view for one
 * page or fewer and requests a new layout. It reports the selection through onPageSelected, which
 * triggers a redraw. Colors and sizes come from styled attributes that are read by index, with dp
 * defaults.
 */
package com.renvozo.dalvovia.widget.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.pager.PageItem
import app.util2.ViewUtils
import com.renvozo.dalvovia.R

class LineIndicator @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : View(context, attributeSet, defStyle), PageItem {
    /**
     * Set by onPageSizeChanged, this count drives the wrap-content width and whether onDraw paints
     * anything.
     */
    var mIndicatorCount: Int = 0
    private var inactiveColor: Int
    private var activeColor: Int
    private var indicatorWidth: Float
    private var indicatorHeight: Float
    private var cornerRadius: Float

    /**
     * The index of the highlighted page, which onDraw multiplies by the indicator width.
     */
    var mSelectedPosition = 0
    private val paint = android.graphics.Paint()

    init {
        // If an attribute is missing, the defaults are gray, white, 12 dp width, 4 dp height and 2
        // dp corner radius.
        val styles = context.obtainStyledAttributes(attributeSet, R.styleable.LineIndicator)
        inactiveColor = styles.getColor(0, Color.GRAY)
        activeColor = styles.getColor(3, Color.WHITE)
        indicatorWidth =
            styles.getDimension(5, ViewUtils.dpToPx(this, 12f))
        indicatorHeight =
            styles.getDimension(1, ViewUtils.dpToPx(this, 4f))
        cornerRadius =
            styles.getDimension(2, ViewUtils.dpToPx(this, 2f))
        styles.recycle()

        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = android.graphics.Paint.Style.FILL
        paint.color = inactiveColor
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun getView(): View {
        return this
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * With size 3 the view becomes visible and a wrap-content width becomes three indicator widths
     * plus padding. requestLayout is needed because the measured width depends on the count.
     */
    override fun onPageSizeChanged(size: Int, _state: Int) {
        mIndicatorCount = size
        visibility = if (size > 1) View.VISIBLE else View.GONE
        requestLayout()
    }

    /**
     * The result is truncated, so 20 dp at a density of 2.625 gives 52 px.
     */
    fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val w = measureWidth(widthMeasureSpec)
        val h = measureHeight(heightMeasureSpec)

        setMeasuredDimension(w, h)
    }

    fun measureHeight(measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        return when (mode) {
            MeasureSpec.EXACTLY -> {
                size
            }
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                val result = (indicatorHeight + paddingTop + paddingBottom).toInt()
                result
            }
            else -> {
                0
            }
        }
    }

    fun measureWidth(measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        return when (mode) {
            MeasureSpec.EXACTLY -> {
                size
            }
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                // The indicator width is truncated before it is multiplied, so 3 pages at 31.5 px
                // give 93 px plus padding.
                mIndicatorCount * indicatorWidth.toInt() + paddingLeft + paddingRight
            }
            else -> {
                0
            }
        }
    }

/**
 * Returns this for chaining, but calls no invalidate, so the new color shows only on the next
 * redraw.
 */
fun setActiveColor(color: Int): LineIndicator {
    activeColor = color
    return this
}

fun setInactiveColor(color: Int): LineIndicator {
    inactiveColor= color
    return this
}

private var params: RelativeLayout.LayoutParams? = null

/**
 * The params are built on the first call and cached, so later changes to the returned object carry
 * over. The margins are converted from dp through dpToPx.
 */
override fun getParams(): RelativeLayout.LayoutParams {
    if (params == null) {
        params = RelativeLayout.LayoutParams(-2, -2)
        params?.addRule(12)
        params?.addRule(5)
        params?.bottomMargin = dpToPx(24f)
        params?.leftMargin = dpToPx(20f)
    }
    return params!!
}

override fun onPageSelected(position: Int) {
    mSelectedPosition = position
    invalidate()
}

override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Nothing is drawn for a single page, which matches onPageSizeChanged hiding the view in that
    // case.
    if (mIndicatorCount <= 1 || canvas == null) return
    // The inactive track fills the whole canvas rather than the count times the indicator width.
    paint.color = inactiveColor
    canvas.drawRoundRect(
        RectF(
            0f, 0f, canvas.width.toFloat(),
            canvas.height.toFloat()
        ), cornerRadius, cornerRadius, paint
    )

    paint.color = activeColor
    // With position 2 and a width of 12 px, the active segment runs from 24 to 36 px. Its height
    // is indicatorHeight, not the canvas height.
    val left = mSelectedPosition * indicatorWidth.toInt()
    val rect = RectF(left.toFloat(), 0f, (left + indicatorWidth.toInt()).toFloat(), indicatorHeight)
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
}}
