/*
 * Adds a one-shot jump to a stored position to the centering layout manager, applied on the first
 * layout pass in which the adapter has enough items.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class CenterLayoutManagerWithInitPosition constructor(
    context: Context,
    orientation: Int = HORIZONTAL,
    reverseLayout: Boolean = false
) : CenterLayoutManager(context,orientation, reverseLayout) {

    private var pendingOffset: Int = 0
    private var pendingPosition: Int = RecyclerView.NO_POSITION

    fun setPendingScroll(position: Int, offset: Int) {
        pendingOffset = offset
        pendingPosition = position
    }


    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Position 0 and NO_POSITION are skipped. For example, position 5 waits until itemCount is
        // at least 6; then a negative offset is clamped to 0 and the request is cleared.
        if (state != null && pendingPosition > 0) {
            if (state.itemCount >= pendingPosition + 1) {
                scrollToPositionWithOffset(pendingPosition, max(pendingOffset, 0))
                pendingOffset = 0
                pendingPosition = RecyclerView.NO_POSITION
            }
        }

        super.onLayoutChildren(recycler, state)
    }


}
