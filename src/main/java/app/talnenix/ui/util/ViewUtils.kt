package app.talnenix.ui.util

import android.view.View
import android.view.ViewTreeObserver

/** Visibility and layout-listener helpers for the subscription screens; a null view is skipped. */
object ViewUtils {

    @JvmStatic
    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hideView(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) = setVisibleOrGone(view, visible)

    @JvmStatic
    fun setVisibleOrGone(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setVisibleOrInvisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    @JvmStatic
    fun addGlobalLayoutListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        view?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun removeGlobalLayoutListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }
}
