package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 *  用于水平方向自动校准到屏幕中间的RecyclerView
 */
class AutoLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    /**
     * 滚动速度速度：值越高滚动越慢
     */
    private var speedPerPixel: Float = context?.resources?.displayMetrics?.density?.let { 3f * it } ?: 3.5f

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?, state: RecyclerView.State?,
        position: Int
    ) {
        // A new scroller is made for each call. A null recyclerView gives the scroller a null
        // context.
        val smoothScroller = CenterSmoothScroller(recyclerView?.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    /**
     * 要实现滚动效果需要实现 RecyclerView.SmoothScroller 接口，而 LinearSmoothScroller 是其子类
     */
    inner class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * 重写该方法让对齐效果更加精准，View 的水平中点对齐到 RecyclerView 的水平中点
         *
         * @param viewStart       View 的 Start
         * @param viewEnd         View 的 End
         * @param boxStart        RecyclerView 的 Start
         * @param boxEnd          RecyclerView 的 End
         * @param snapPreference  SnapPreference 默认为 -1
         * SNAP_TO_START = -1 , SNAP_TO_END = 1,SNAP_TO_ANY = 0;
         * 当然也可以不重写该方法,系统默认是和RecyclerView左边缘对齐的
         * @return 瞄点需要偏移的量
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // The target is always centred and snapPreference is ignored. For example, a view at
            // 100..300 (centre 200) in a box at 0..1000 (centre 500) gives an offset of 300.
            val viewCenter: Int = viewStart + (viewEnd - viewStart) / 2
            val boxCenter: Int = boxStart + (boxEnd - boxStart) / 2
            return boxCenter - viewCenter
        }

        /**
         * 滚动速度控制
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // The passed displayMetrics is ignored. LinearSmoothScroller treats this value as
            // milliseconds per pixel, so density 3 gives 9 ms/px and a 300 px scroll takes 2700
            // ms. A null context falls back to 3.5.
            return speedPerPixel
        }

        /**
         * @param targetPosition 要跳转的位置
         * @return 所需滚动的方向
         *
         * 如果是水平方向 LinearLayoutManager 已经帮我们实现了
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@AutoLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        } // SNAP_TO_START 最先进入到 viewStart
    }
}
