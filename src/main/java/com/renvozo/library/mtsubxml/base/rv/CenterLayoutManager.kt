/*
 * Lays out items linearly and smooth-scrolls a target item to the list's middle rather than just
 * into view, using the centerOffset and speedFactor current at the time of each scroll.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

open class CenterLayoutManager(context: Context,orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context,orientation, reverseLayout) {

    var centerOffset: Int = 0
    var speedFactor: Float = 1f

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        try {
            val smoothScroller =
                CenterSmoothScroller(recyclerView.context, speedFactor = speedFactor, centerOffset = centerOffset)
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }catch (e : Exception){
            //ignore
        }
    }

    class CenterSmoothScroller(context: Context, private val speedFactor: Float, private val centerOffset: Int) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Distance from the view's center to the box's center, less centerOffset: with box
            // 0..1000, view 100..300 and offset 50 this gives 500 - 200 - 50 = 250, so the view's
            // center ends 50 px before the box's center.
            return (boxStart + (boxEnd - boxStart)/2) - (viewStart + (viewEnd - viewStart)/2) - centerOffset
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel: speedFactor 1 on density 3 gives about 0.33, and any
            // negative factor keeps the library default.
            return if (speedFactor < 0) super.calculateSpeedPerPixel(displayMetrics) else speedFactor/displayMetrics.density
        }
    }

}
