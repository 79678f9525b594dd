/*
 * Converts dp and sp sizes to pixels with the system display metrics, which are read on each call.
 * The Int forms round to the nearest pixel, and the Float forms keep the fraction.
 */
package app.talnenix.ui.util

import android.content.res.Resources

/** dp and sp to pixels with the display's density. */
object DensityUtils {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which truncates to 28 px.
     */
    @JvmStatic
    fun dp(value: Int): Int = (value * density + 0.5f).toInt()

    @JvmStatic
    fun dp(value: Float): Float = value * density

    @JvmStatic
    fun dpInt(value: Int): Int = dp(value)

    @JvmStatic
    fun dpToPx(value: Int): Int = dp(value)

    @JvmStatic
    fun dpToPx(value: Float): Float = dp(value)

    @JvmStatic
    fun dpToPxInt(value: Int): Int = dp(value)

    @JvmStatic
    fun dpFloat(value: Float): Float = dp(value)

    @JvmStatic
    fun dpF(value: Float): Float = dp(value)

    /**
     * Rounds the float result: 1.5 dp at density 3 gives 4.5 + 0.5, which truncates to 5.
     */
    @JvmStatic
    fun dip2px(value: Float): Int = (dp(value) + 0.5f).toInt()

    @JvmStatic
    fun sp(value: Float): Float = value * Resources.getSystem().displayMetrics.scaledDensity
}
