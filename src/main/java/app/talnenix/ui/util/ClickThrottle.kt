/*
 * Debounces clicks with one shared timestamp of the last accepted click, guarded by the object's
 * lock.
 */
package app.talnenix.ui.util

object ClickThrottle {
    private var lastClickTime: Long = 0

    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean = isFastClickWithin(500)

    @JvmStatic
    @Synchronized
    fun isFastClickWithin(millis: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        // A clock that moved backwards also counts as accepted; rejected clicks leave the
        // timestamp unchanged, so the window runs from the last accepted click.
        return if (currentTime < lastClickTime || currentTime - lastClickTime >= millis) {
            lastClickTime = currentTime
            false
        } else {
            true
        }
    }
}
