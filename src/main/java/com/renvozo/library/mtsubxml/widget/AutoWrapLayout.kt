package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.max

/**
 * 自动换行布局
 */
class AutoWrapLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    
    
    /**
     * A child wraps when its width plus margins would pass the inner right edge. top then advances
     * by the height of the tallest child in the previous row.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        var top = paddingTop
        var rowHeight = 0
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            var lp = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Check if the view will fit in the current row
            if (left + childWidth > (r - l) - paddingRight) {
                // Start a new row
                left = 0
                top += rowHeight
                rowHeight = 0
            }
            // A left value of 0 marks the start of a row, so paddingLeft is applied once per row.
            // With paddingLeft 16 and children 100 wide, the first child sits at 16..116 and the
            // next at 116..216.
            if (left == 0) {
                left += paddingLeft
            }
            child.layout(left + lp.leftMargin, top + lp.topMargin, left + lp.leftMargin + child.measuredWidth, top + lp.topMargin + child.measuredHeight)
            left += childWidth
            rowHeight = max(rowHeight, childHeight)
        }
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured by the superclass first, so their measuredWidth and measuredHeight
        // are valid in the loop below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var rowHeight = 0
        var rowWidth = 0
        var totalHeight = paddingTop + paddingBottom
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            var lp = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Check if the view will fit in the current row
            if (rowWidth + childWidth > widthSize) {
                // Start a new row
                totalHeight += rowHeight
                rowHeight = 0
                rowWidth = 0
            }
            // Horizontal padding is counted once, when a row starts. With width 300, padding 10+10
            // and children 120 wide: the row reaches 140, then 260, and the third child (380 >
            // 300) starts a new row.
            if (rowWidth == 0) {
                rowWidth += paddingLeft + paddingRight
            }
            rowWidth += childWidth
            rowHeight = max(rowHeight, childHeight)
            // Include the height of the last row
            if (i == getChildCount() - 1) {
                totalHeight += rowHeight
            }
        }
        // The width is always the spec size, whatever the measure mode.
        setMeasuredDimension(widthSize, totalHeight)
    }
}
