/*
 * Adds horizontal spacing around the items of a RecyclerView. The first item gets the edge spacing
 * on its left and the last item gets it on its right. Every inner edge gets half the item spacing,
 * so two neighbours together form the full gap.
 */
package com.renvozo.library.mtsubxml.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.talnenix.ui.util.DensityUtils

class VipSubItemDecoration(edgeSpacing: Float, itemSpacing: Float, private val trimLastItem: Boolean, private val showSingleItem: Boolean = false) : RecyclerView.ItemDecoration() {

    private val edgeSpacing: Int = (edgeSpacing + 0.5f).toInt()
    /**
     * The value is halved and rounded to the nearest pixel: itemSpacing 15f gives 7.5 + 0.5 = 8,
     * so adjacent items sit 16 px apart.
     */
    private val itemSpacing: Int = ((itemSpacing / 2) + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount ?: return
        // A lone item gets no offsets unless showSingleItem is set. When it is shown, position 0
        // matches the first branch, so its right side gets half the item spacing, not the edge
        // spacing.
        if (parent.adapter?.itemCount == 1 && !showSingleItem) {
            return
        }

        val position: Int = parent.getChildAdapterPosition(view)
        val lastIndex = itemCount - 1
        when (position) {
            0 -> {
                outRect.left = edgeSpacing
                outRect.right = itemSpacing
            }
            lastIndex -> {
                outRect.left = itemSpacing
                if (trimLastItem) {
                    outRect.right = edgeSpacing - DensityUtils.dpToPx(8)
                } else {
                    outRect.right = edgeSpacing
                }
            }
            else -> {
                outRect.right = itemSpacing
                outRect.left = itemSpacing
            }
        }

    }
}
