/*
 * Draws a row of pill-shaped page cells over a rounded track, highlighting the cell whose index
 * equals the current position. Colors come from XML attributes read once in init, and sizes are
 * fixed dp values converted at construction. onMeasure sizes the view from the cell count and
 * padding. Callers set the count and position, and each setter only triggers a redraw.
 */
package com.renvozo.library.mtsubxml.ui.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.renvozo.library.mtsubxml.R
import log.core.Logger2

class BannerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    private val dotRadius = 3.dpToPx()
    private val cellSpacing = 4.dpToPx()
    /**
     * Kept when the attribute is absent in init; onDraw paints non-selected cells with this same
     * literal, while unselectedColor paints only the track.
     */
    private var selectedColor = Color.parseColor("#00000000")
    private var unselectedColor = Color.parseColor("#00000000")

    /**
     * One RectF is reused for the track and every cell, so onDraw allocates nothing inside its
     * loop.
     */
    private val cellRect = RectF()

    private var cellCount = 0
    private var currentPosition = 0

    fun Int.dpToPx(): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.0 gives 6.5,
        // so 6 px.
        return (this * density + 0.5f).toInt()
    }

    fun enableAntiAlias() {
        this.paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cellWidth = dotRadius * 2f
        // Track width, traced with dotRadius 6, cellSpacing 8 and three cells: cellWidth is 12, so
        // leftAdd is paddingLeft + 3 * (8 + 24) + 12 = paddingLeft + 108, and the track runs from
        // x to x plus that.
        val leftAdd = paddingLeft + cellCount * (cellSpacing + cellWidth * 2) + cellWidth
        val x = paddingLeft.toFloat()
        val y = cellWidth / 2
        val top = y - dotRadius

        cellRect.set(x, top, x + leftAdd, top + cellWidth)
        // The track is painted before the cells, so they sit on top of it.
        paint.color = unselectedColor
        // Corner radii of half the height, 6 for a 12 px tall rect, make both ends fully round.
        canvas.drawRoundRect(cellRect, y, y, paint)

        // draw cells
        for (c in 0 until cellCount) {
            // set color
            paint.color =
                if (c == currentPosition)
                    selectedColor
                else
                    Color.parseColor("#00000000")

            val cellWidth = dotRadius * 2f
            val subWidth = 4f * cellWidth
            // Cell c is four dot diameters wide and steps by half that plus the spacing: with the
            // numbers above, cell 1 spans paddingLeft + 32 to paddingLeft + 80.
            val x = paddingLeft.toFloat() + c * (subWidth / 2 + cellSpacing)
            val y = cellWidth / 2
            val top = y - dotRadius
            cellRect.set(
                x, top, x + subWidth,
                top + cellWidth
            )
            canvas.drawRoundRect(cellRect, y, y, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        // get the measurements required to render the view
        val desiredWidth = (paddingLeft + maxOf(paddingLeft + cellCount * (cellSpacing + 4 * dotRadius) + 2 * dotRadius, cellCount * (4 * dotRadius + cellSpacing) + 4 * dotRadius - cellSpacing) + paddingRight)
        val desiredHeight = (paddingTop + (2 * dotRadius) + paddingBottom)

        // resolve the width
        val measuredWidth = View.resolveSize(desiredWidth, widthMeasureSpec);
        val measuredHeight = View.resolveSize(desiredHeight, heightMeasureSpec);

        // set the measured dimensions
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    fun setCellCount(count: Int) {
        // Only redraws; onMeasure uses the new count on the next layout pass.
        cellCount = count
        invalidate()
    }

    /**
     * A position outside 0 until cellCount leaves every cell unhighlighted.
     */
    fun setCurrentPosition(position: Int) {
        Logger2.debug("setCurrentPosition", "::${System.currentTimeMillis()}::${position.toString()}")
        currentPosition = position
        invalidate()
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.talnenix_BannerIndicator, defStyleAttr, 0)
        selectedColor = array.getColor(R.styleable.talnenix_BannerIndicator_talnenix_indicatorColor_selected, selectedColor)
        unselectedColor =
            array.getColor(R.styleable.talnenix_BannerIndicator_talnenix_indicatorColor_unselected, unselectedColor)
        // Recycling returns the TypedArray once both colors are read, so no reads may follow it.
        array.recycle()

        enableAntiAlias()
    }
}
