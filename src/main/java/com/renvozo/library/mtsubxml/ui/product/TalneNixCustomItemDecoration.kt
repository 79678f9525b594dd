/*
 * getItemOffsets reserves the space around each item. onDraw then paints the divider into the gap
 * reserved above every visible child except the first. Both use dividerHeight1; when it is 0 or
 * less, no line is drawn.
 */
package com.renvozo.library.mtsubxml.ui.product

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list's spacing: topHeight above the first item, bottomHeight below the last, and a
 * divider line of dividerHeight1 between items.
 */
class TalneNixCustomItemDecoration(
    context: Context,
    private val topHeight: Int = 0,
    private val bottomHeight: Int = 0,
    private val dividerHeight1: Int = 0
) : RecyclerView.ItemDecoration() {

    /**
     * Black at alpha 0x1F, about 12% opacity.
     */
    private val paint = Paint().apply { color = 0x1F000000 }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Without an adapter, the offsets stay as they were given.
        val count = parent.adapter?.itemCount ?: return
        // With three items, topHeight 16 and dividerHeight1 2: position 0 gets 16 above, positions
        // 1 and 2 get 2 above, and only position 2 gets bottomHeight below.
        outRect.top = if (position == 0) topHeight else dividerHeight1
        outRect.bottom = if (position == count - 1) bottomHeight else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (dividerHeight1 <= 0) return
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The line fills the dividerHeight1 gap just above the child, inside the list's
            // horizontal padding.
            val top = child.top - dividerHeight1
            c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
        }
    }
}
