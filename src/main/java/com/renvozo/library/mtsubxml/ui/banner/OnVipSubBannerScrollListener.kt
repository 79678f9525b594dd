/*
 * Turns RecyclerView scroll-state changes into three hooks, telling a user drag apart from a
 * programmatic scroll that was flagged beforehand with markAutoNext. Two flags are set on drag or
 * mark and consumed when the list goes idle, and subclasses react only through the hooks because
 * the state handler is final.
 */
package com.renvozo.library.mtsubxml.ui.banner

import androidx.recyclerview.widget.RecyclerView
import log.core.Logger2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subscription banner column auto-scrolling listener.
 */
open class OnVipSubBannerScrollListener : RecyclerView.OnScrollListener() {
    private val dragging = AtomicBoolean(false)
    private val autoNext = AtomicBoolean(false)

    fun isAutoNext(): Boolean {
        return autoNext.get()
    }

    fun isDragging(): Boolean {
        return dragging.get()
    }

    fun markAutoNext() {
        autoNext.set(true)
    }

    final override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                Logger2.debug(TAG, "scrollDragging")
                dragging.set(true)
                // A drag that interrupts a marked auto scroll cancels the mark, so the following
                // idle reports a drag end rather than an auto scroll.
                autoNext.set(false)
                onDragStarted()
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                Logger2.debug(TAG, "scrollIdle,drag:${isDragging()},autoNext:${isAutoNext()}")
                // getAndSet clears each flag as it is read, so one idle fires at most one hook,
                // and a drag takes precedence.
                if (dragging.getAndSet(false)) {
                    autoNext.set(false)
                    onDragEnded()
                } else if (autoNext.getAndSet(false)) {
                    onAutoScrolled()
                }
            }
        }
    }

    open fun onDragStarted() {}

    open fun onDragEnded() {}

    open fun onAutoScrolled() {}

}

private const val TAG = "OnVipSubBannerScrollListener"
