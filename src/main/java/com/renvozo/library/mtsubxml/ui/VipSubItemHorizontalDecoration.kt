/*
 * Applies the same spacing scheme along the vertical axis through top and bottom offsets. The edge
 * spacing goes above the first item and below the last, and half the item spacing goes on every
 * inner edge.
 */
package com.renvozo.library.mtsubxml.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.talnenix.ui.util.DensityUtils

/**
 * 竖直方向的item间距计算
 */
class VipSubItemHorizontalDecoration(edgeSpacing: Float, itemSpacing: Float, private val trimLastItem: Boolean) : RecyclerView.ItemDecoration() {

    private val edgeSpacing: Int = (edgeSpacing + 0.5f).toInt()
    private val itemSpacing: Int = ((itemSpacing / 2) + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // There is no single-item check here: a lone item is position 0, so it gets the edge
        // spacing on top and half the item spacing below.
        val itemCount = parent.adapter?.itemCount ?: return

        val position: Int = parent.getChildAdapterPosition(view)
        val lastIndex = itemCount - 1
        when (position) {
            0 -> {
                outRect.top = edgeSpacing
                outRect.bottom = itemSpacing
            }
            lastIndex -> {
                outRect.top = itemSpacing
                if (trimLastItem) {
                    outRect.bottom = edgeSpacing - DensityUtils.dpToPx(8)
                } else {
                    outRect.bottom = edgeSpacing
                }
            }
            else -> {
                outRect.bottom = itemSpacing
                outRect.top = itemSpacing
            }
        }

    }
}
