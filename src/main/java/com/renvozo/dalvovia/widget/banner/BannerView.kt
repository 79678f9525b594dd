/*
 * A banner built from a ViewPager2 with a RelativeLayout overlay stacked on top, where the
 * indicator view lives. Page callbacks from the pager and full data changes from the adapter are
 * forwarded to the indicator. Auto play runs through one Runnable on a main-thread Handler.
 * schedule cancels any pending run and posts a new one only while auto play is on and the view is
 * attached, so setters and attach events can all call it without stacking timers.
 */
package com.renvozo.dalvovia.widget.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.pager.PageItem

/**
 * A paged banner: a ViewPager2 with an optional indicator (PageItem) laid over it, which follows
 * the pages; with auto play it moves on every loop time and wraps around at the end.
 */
class BannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val pager = ViewPager2(context)
    private val overlay = RelativeLayout(context)
    private var indicator: PageItem? = null
    private var autoPlay = false
    private var loopTime = DEFAULT_LOOP_TIME
    private var scrollDuration = 0L
    private val handler = Handler(Looper.getMainLooper())

    private val advance = object : Runnable {
        override fun run() {
            val count = pager.adapter?.itemCount ?: 0
            // With 4 pages, page 3 goes to (3 + 1) % 4 = 0, the first page. With 0 or 1 page
            // nothing moves, yet the timer keeps running.
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            // Posting the next step from inside the step keeps the loop going; a manual swipe does
            // not reset the timer.
            schedule()
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // Only onChanged is overridden, so the indicator's page count follows full data-set
            // changes; item range notifications leave it unchanged.
            indicator?.onPageSizeChanged(pager.adapter?.itemCount ?: 0, 0)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator?.onPageScrollStateChanged(state)
            }
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // Detaches from the previous adapter first, so its later changes no longer reach this
        // banner's indicator.
        pager.adapter?.unregisterAdapterDataObserver(dataObserver)
        pager.adapter = adapter
        adapter?.registerAdapterDataObserver(dataObserver)
        indicator?.onPageSizeChanged(adapter?.itemCount ?: 0, 0)
        schedule()
    }

    fun setIndicator(item: PageItem?) {
        // The old indicator's view is removed from the overlay before the new one is added, so at
        // most one indicator shows.
        indicator?.let { overlay.removeView(it.view) }
        indicator = item
        item?.let {
            // Without params of its own, the indicator sits at the bottom centre, sized to its
            // content.
            overlay.addView(it.view, it.params ?: RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            })
            it.onPageSizeChanged(pager.adapter?.itemCount ?: 0, 0)
        }
    }

    fun setAutoPlay(enable: Boolean) {
        autoPlay = enable
        schedule()
    }

    fun isAutoLoop(enable: Boolean) = setAutoPlay(enable)

    /** Time between pages in ms; 0 or less keeps the default. */
    fun setLoopTime(time: Long) {
        // For example, 0 or -500 gives 3000 ms. The new time takes effect at once, because
        // schedule restarts the wait.
        loopTime = if (time > 0) time else DEFAULT_LOOP_TIME
        schedule()
    }

    fun setOrientation(orientation: Int) {
        pager.orientation = orientation
    }

    /** Duration of a page change in ms (kept for the page transition; ViewPager2 animates its own). */
    fun setScrollDuration(duration: Long) {
        scrollDuration = duration
    }

    private fun schedule() {
        handler.removeCallbacks(advance)
        if (autoPlay && isAttachedToWindow) handler.postDelayed(advance, loopTime)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val DEFAULT_LOOP_TIME = 3000L
    }
}
