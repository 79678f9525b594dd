/*
 * Null-tolerant helpers for view visibility and global-layout listeners; every function returns
 * quietly when given a null view or listener. The listener helpers touch the ViewTreeObserver only
 * while it is alive. The visibility setters write a new value only when it differs from the
 * current one. ViewUtils forwards each call to these top-level functions with @JvmStatic, so Java
 * can call them as static methods.
 */
package app.talnenix.ui.util

import android.view.View
import android.view.ViewTreeObserver
import log.core.Logger2

/**
 * 添加全局性观那些
 */
fun addGlobalLayoutListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
    // A null listener returns before the view is examined.
    if (listener == null)
        return

    view?.run {
        val observer: ViewTreeObserver? = this.viewTreeObserver
        // A dead ViewTreeObserver throws IllegalStateException on add or remove, so the listener
        // is skipped instead.
        if (observer != null && observer.isAlive) {
            observer.addOnGlobalLayoutListener(listener)
            // The log line includes the listener's toString, so adds and removes can be matched.
            Logger2.debug("", "addOnGlobalLayoutListener:$listener")
        }
    }
}

/**
 * 去除全局性观那些
 */
fun removeGlobalLayoutListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
    if (listener == null)
        return

    view?.run {
        val observer: ViewTreeObserver? = this.viewTreeObserver
        // Removing a listener that was never added falls into the same guarded call.
        if (observer != null && observer.isAlive) {
            observer.removeOnGlobalLayoutListener(listener)
            Logger2.debug("", "removeOnGlobalLayoutListener:$listener")
        }
    }
}

/**
 * 设置view是否可见
 */
fun setVisibleOrGone(view: View?, visible: Boolean) {
    // false maps to GONE, which releases the view's layout space.
    if (visible) {
        view?.let { showView(it) }
    } else {
        view?.let { hideView(it) }
    }
}

/**
 * 设置view是否可见
 */
fun setVisibleOrInvisible(view: View?, visible: Boolean) {
    if (visible) {
        view?.let { showView(it) }
    } else {
        // Here false maps to INVISIBLE, which keeps the view's space in the layout.
        view?.let { makeInvisible(it) }
    }
}

/**
 * 隐藏view
 */
fun hideView(view: View?) {
    if (view == null)
        return

    if (View.GONE != view.visibility)
        view.visibility = View.GONE
}

/**
 * 隐藏view
 */
fun makeInvisible(view: View?) {
    if (view == null)
        return

    if (View.INVISIBLE != view.visibility)
        view.visibility = View.INVISIBLE
}

/**
 * 展示view
 */
fun showView(view: View?) {
    if (view == null)
        return

    if (view.visibility != View.VISIBLE)
        view.visibility = View.VISIBLE
}

/** The helpers above under the name their callers use (ViewUtils.showView(...)). */
object ViewUtils {

    @JvmStatic
    fun showView(view: View?) = app.talnenix.ui.util.showView(view)

    @JvmStatic
    fun hideView(view: View?) = app.talnenix.ui.util.hideView(view)

    /**
     * setVisible and setVisibleOrGone both hide with GONE.
     */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) = app.talnenix.ui.util.setVisibleOrGone(view, visible)

    @JvmStatic
    fun setVisibleOrGone(view: View?, visible: Boolean) = app.talnenix.ui.util.setVisibleOrGone(view, visible)

    @JvmStatic
    fun setVisibleOrInvisible(view: View?, visible: Boolean) = app.talnenix.ui.util.setVisibleOrInvisible(view, visible)

    /**
     * Unlike the top-level function, the listener parameter here is non-null.
     */
    @JvmStatic
    fun addGlobalLayoutListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener) =
        app.talnenix.ui.util.addGlobalLayoutListener(view, listener)

    @JvmStatic
    fun removeGlobalLayoutListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener) =
        app.talnenix.ui.util.removeGlobalLayoutListener(view, listener)
}
