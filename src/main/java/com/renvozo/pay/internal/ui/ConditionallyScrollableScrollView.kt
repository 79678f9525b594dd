/*
 * A ScrollView whose user scrolling can be switched off. When scrolling is disabled, both touch
 * callbacks return false, so drags never scroll it and touches reach the children. Programmatic
 * scrolling is unaffected because scrollTo is not overridden.
 */
package com.renvozo.pay.internal.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class ConditionallyScrollableScrollView : ScrollView {

    private var scrollingEnabled: Boolean = true

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Short-circuiting means the ScrollView's own intercept logic does not run while scrolling
        // is disabled.
        return scrollingEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return scrollingEnabled && super.onTouchEvent(event)
    }

    /**
     * Takes effect on the next touch event; a drag already in progress keeps its current state.
     */
    fun setScrollingEnabled(scrollingEnabled: Boolean) {
        this.scrollingEnabled = scrollingEnabled
    }
}
