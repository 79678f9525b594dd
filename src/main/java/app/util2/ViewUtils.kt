package app.util2

import android.content.res.Resources
import android.view.View

/**
 * Uses system density, not this view's. Adds 0.5 so a later toInt() rounds: 10dp at density 2.75
 * gives 28.0, at 3.0 gives 30.5, so 30.
 */
fun View.dpToPx(dp: Float): Float {
    val scale = Resources.getSystem().displayMetrics.density
    return dp * scale + 0.5f
}

/** The same conversion for callers that pass the view: ViewUtils.dpToPx(view, dp). */
object ViewUtils {
    @JvmStatic
    fun dpToPx(view: View, dp: Float): Float = view.dpToPx(dp)
}
