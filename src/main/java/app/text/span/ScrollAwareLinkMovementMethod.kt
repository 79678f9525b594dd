/*
 * Passes touches on to LinkMovementMethod's link handling, except for an up or cancel event that
 * comes after a press longer than the system long-press timeout, or after the text scrolled more
 * than half a line since the down event. Such events go only to Touch, which scrolls, so no link
 * fires.
 */
package app.text.span

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView
import log.core.Logger2
import kotlin.math.abs

/**
 * 过滤滚动的MovementMethod
 */
class ScrollAwareLinkMovementMethod : LinkMovementMethod() {
    private val longPressTimeout: Int = ViewConfiguration.getLongPressTimeout()
    private var lastTouchTime: Long = 0
    private var lastScrollY = 0

    override fun onTouchEvent(
        widget: TextView,
        spannable: Spannable?,
        event: MotionEvent?
    ): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastScrollY = widget.scrollY
                lastTouchTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 长按或滚动过的抬起不触发链接点击
                if (System.currentTimeMillis() - lastTouchTime > longPressTimeout
                    || abs(widget.scrollY - lastScrollY) > widget.lineHeight / 2.0f
                ) {
                    Logger2.debug("ClickMovementMethod", "onTouchEvent==>longPress or scroll")
                    return Touch.onTouchEvent(widget, spannable, event)
                }
            }
        }
        return super.onTouchEvent(widget, spannable, event)
    }
}
