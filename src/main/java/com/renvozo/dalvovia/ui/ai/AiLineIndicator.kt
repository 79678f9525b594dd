/*
 * Draws a banner page indicator as a rounded track with one highlighted segment. The banner drives
 * it through the PageItem callbacks: onPageSizeChanged sets the segment count, shows the view only
 * when there is more than one page, and remeasures; onPageSelected moves the highlight and
 * redraws. Under wrap content the width is one segment per page, so the track spans all segments.
 * getParams supplies the bottom-left placement inside a RelativeLayout.
 */
package com.renvozo.dalvovia.ui.ai

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.renvozo.dalvovia.R
import app.util2.ViewUtils
import app.pager.PageItem

class AiLineIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), PageItem {
    private val paint: Paint
    var mIndicatorCount :Int = 0
    var mSelectedPosition :Int = 0
    private var normalColor: Int
    private var selectedColor: Int
    private var indicatorWidth: Float
    private var indicatorHeight: Float
    private var cornerRadius: Float
    private  var params: RelativeLayout.LayoutParams? = null

    /**
     * Truncates rather than rounds; for example, 16dp at density 2.625 gives 42px.
     */
    fun dpToPx(dp: Float): Int {
        val density: Float = getContext().getResources().getDisplayMetrics().density
        val px = dp * density // px = dp * 密度
        return px.toInt()
    }

    override fun getParams(): RelativeLayout.LayoutParams {
        // Built once and cached, so later calls return the same params with the rules and 16dp
        // margins already set.
        if (null == params) {
            params =  RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT)
            // 对齐父布局底部
            params?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params?.bottomMargin = dpToPx(16f)
            params?.leftMargin = dpToPx(16f)
        }
        return params!!
    }

    override fun onPageSelected(position: Int) {
        mSelectedPosition = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun getView(): View {
        return this
    }

    override fun onPageSizeChanged(sizeChanged: Int, size: Int) {
        mIndicatorCount = sizeChanged
        // With zero or one page the view is GONE and takes no space; requestLayout is needed
        // because the wrap-content width depends on the count.
        visibility = if (mIndicatorCount > 1) VISIBLE else GONE
        requestLayout()
    }

    /**
     * 绘制横线指示器
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn for zero or one page, matching the hidden state.
        if (mIndicatorCount <= 1 || canvas == null) return

        // 绘制未选中横线
        paint.setColor(normalColor)
        // The track fills the whole canvas in the normal color, and the selected segment is then
        // drawn over it.
        val rectF = RectF(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat())
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)

        // 绘制选中横线
        paint.setColor(selectedColor)
        // Segments sit side by side from the left with no gap; for example, a width of 24px at
        // position 2 gives a highlight from 48 to 72px.
        val indicatorStart: Int = indicatorWidth.toInt() * mSelectedPosition
        val selectedRectF = RectF(
            indicatorStart.toFloat(),
            0F,
            (indicatorStart + indicatorWidth.toInt()).toFloat(),
            indicatorHeight
        )
        canvas.drawRoundRect(selectedRectF, cornerRadius, cornerRadius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec)
        )
    }

    /**
     * 测量View的宽度
     * @param measureSpec
     * @return
     */
    private fun measureWidth(measureSpec: Int): Int {
        val mode: Int = MeasureSpec.getMode(measureSpec)
        val size: Int = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            // Under wrap content, 3 pages of 24px with no padding measure 72px; an exact spec uses
            // the given size.
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                (mIndicatorCount * indicatorWidth.toInt()) + paddingLeft + paddingRight
            }
            MeasureSpec.EXACTLY -> size
            else -> 0
        }
    }

    /**
     * 测量View的高度
     * @param measureSpec
     * @return
     */
    private fun measureHeight(measureSpec: Int): Int {
        val mode: Int = MeasureSpec.getMode(measureSpec)
        val size: Int = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            // Wrap-content height is the segment height plus vertical padding, truncated to whole
            // pixels.
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                (indicatorHeight + paddingTop + paddingBottom).toInt()
            }
            MeasureSpec.EXACTLY -> size
            else -> 0
        }
    }

    /**
     * 设置未选中颜色
     * @param normalColor
     * @return
     */
    fun setNormalColor(normalColor: Int): AiLineIndicator {
        // Returns this for chaining; the new color is used on the next draw.
        this.normalColor = normalColor
        return this
    }

    /**
     * 设置选中颜色
     * @param selectedColor
     * @return
     */
    fun setSelectedColor(selectedColor: Int): AiLineIndicator {
        this.selectedColor = selectedColor
        return this
    }

    /**
     * Reads the LineIndicator attributes. Unset ones fall back to gray and white, and to
     * 12dp-wide, 4dp-high segments with 2dp corners.
     */
    init {
        // 使用传入的自定义属性
        val a: TypedArray = context.obtainStyledAttributes(attrs,R.styleable.LineIndicator)

        // 从自定义属性中获取值，如果未设置，则使用默认值
        normalColor = a.getColor(R.styleable.LineIndicator_normal_color, Color.GRAY)
        selectedColor = a.getColor(R.styleable.LineIndicator_selected_color, Color.WHITE)
        indicatorWidth =
            a.getDimension(R.styleable.LineIndicator_indicator_width, ViewUtils.dpToPx(this, LINE_WIDTH_DP))
        indicatorHeight =
            a.getDimension(R.styleable.LineIndicator_indicator_height, ViewUtils.dpToPx(this, LINE_HEIGHT_DP))
        cornerRadius =
            a.getDimension(R.styleable.LineIndicator_indicator_corner, ViewUtils.dpToPx(this, CORNER_RADIUS_DP))

        // 回收 TypedArray
        a.recycle()
        paint = Paint()
        paint.setDither(true)
        paint.setAntiAlias(true)
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(normalColor) // 默认颜色
    }

    companion object {
        // 默认尺寸常量
        private const val LINE_WIDTH_DP = 12f
        private const val LINE_HEIGHT_DP = 4f
        private const val CORNER_RADIUS_DP = 2f
    }
}
