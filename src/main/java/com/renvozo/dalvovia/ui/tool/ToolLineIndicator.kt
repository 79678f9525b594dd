/*
 * Banner page indicator drawn as one rounded bar: a track in the inactive color covering the whole
 * view, and a segment one lineWidth long in the active color at the selected page. The banner
 * drives it through PageItem callbacks: onPageSizeChanged sets the count, shows the view only when
 * there is more than one page and requests a new layout, and onPageSelected moves the segment and
 * redraws. When the parent does not fix the size, onMeasure makes it exactly count segments wide
 * and one line high, plus padding. getParams places it at the bottom left of a RelativeLayout
 * parent.
 */
package com.renvozo.dalvovia.ui.tool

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

class ToolLineIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), PageItem {

    /**
     * Number of pages; with 0 or 1 nothing is drawn.
     */
    var mIndicatorCount = 0

    private var layoutParams: RelativeLayout.LayoutParams? = null

    var mSelectedPosition = 0

    private var inactiveColor: Int = Color.GRAY
    private var activeColor: Int = Color.WHITE

    private var lineWidth = 12f
    private var lineHeight = 4f
    private var cornerRadius = 2f

    private var paint = Paint()

    init {
        // Attributes fall back to 12, 4 and 2 dp when not set, as happens when the view is built
        // with no AttributeSet.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineIndicator)

        // 获取颜色属性
        inactiveColor =
            typedArray.getColor(R.styleable.LineIndicator_normalColor, Color.GRAY)
        activeColor = typedArray.getColor(
            R.styleable.LineIndicator_selectedColor,
            Color.WHITE
        )
        lineWidth = typedArray.getDimension(
            R.styleable.LineIndicator_lineWidth,
            ViewUtils.dpToPx(this, 12f).toFloat()
        )
        lineHeight = typedArray.getDimension(
            R.styleable.LineIndicator_lineHeight,
            ViewUtils.dpToPx(this, 4f).toFloat()
        )
        cornerRadius = typedArray.getDimension(
            R.styleable.LineIndicator_cornerRadius,
            ViewUtils.dpToPx(this, 2f).toFloat()
        )

        // Must come after the last read, since recycling returns the array for reuse.
        typedArray.recycle()

        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        paint.color = inactiveColor
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        mSelectedPosition = position
        invalidate()
    }

    override fun onPageSizeChanged(pageSize: Int, realSize: Int) {
        mIndicatorCount = pageSize
        visibility = if (pageSize > 1) View.VISIBLE else View.GONE
        requestLayout()
    }

    /**
     * Built once and cached, so later calls return the same object; margins are 68 dp from the
     * bottom and 20 dp from the left, converted at the current density.
     */
    override fun getParams(): RelativeLayout.LayoutParams {
        if (layoutParams == null) {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_LEFT)
                bottomMargin = dpToPx(68f)
                leftMargin = dpToPx(20f)
            }
        }
        return layoutParams!!
    }

    override fun getView(): View {
        return this
    }

    /**
     * Truncates toward zero: 68 dp at density 2.75 gives 187 px.
     */
    private fun dpToPx(dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    private fun measureHeight(measureSpec: Int): Int {
        var result = 0
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        // A wrap or unconstrained height is padding plus lineHeight, an exact spec is used as
        // given, and any other mode yields 0.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            result = (paddingTop + lineHeight + paddingBottom).toInt()
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        }
        return result
    }

    private fun measureWidth(widthMeasureSpec: Int): Int {
        var result = 0
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        val specSize = MeasureSpec.getSize(widthMeasureSpec)
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            // With 4 pages and a lineWidth of 36 px this gives 144 px plus left and right padding.
            result = paddingLeft + mIndicatorCount * lineWidth.toInt() + paddingRight
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        }
        return result
    }

    fun setInactiveColor(inactiveColor: Int): ToolLineIndicator {
        this.inactiveColor = inactiveColor
        return this
    }

    fun setActiveColor(activeColor: Int): ToolLineIndicator {
        this.activeColor = activeColor
        return this
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mIndicatorCount <= 1) {
            return
        }
        canvas?.let {
            // The color is set before each draw, so setInactiveColor and setActiveColor take
            // effect on the next redraw without touching paint elsewhere.
            paint.color = inactiveColor
            it.drawRoundRect(
                RectF(
                    0f,
                    0f,
                    it.width.toFloat(),
                    it.height.toFloat()
                ),
                cornerRadius,
                cornerRadius,
                paint
            )
            paint.color = activeColor
            // The left edge is lineWidth truncated to an int times the position: with lineWidth 36
            // px and position 2 the segment spans 72 to 108 px. Its height is lineHeight, not the
            // view height.
            it.drawRoundRect(
                RectF(
                    (lineWidth.toInt() * mSelectedPosition).toFloat(),
                    0f,
                    (lineWidth.toInt() + lineWidth.toInt() * mSelectedPosition).toFloat(),
                    lineHeight
                ),
                cornerRadius,
                cornerRadius,
                paint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec)
        )
    }

}
