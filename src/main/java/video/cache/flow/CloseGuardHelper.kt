/*
 * Reaches the platform's dalvik.system.CloseGuard through reflection, so the guard is used where
 * that class exists and its calls become no-ops where it does not. The companion looks up get,
 * open, warnIfOpen and close once, and create passes those methods to each new helper. open must
 * run first: it fetches a guard and opens it with the given label. Until a guard has been fetched,
 * warnIfOpen returns false and closeGuard does nothing.
 */
package video.cache.flow

import java.lang.reflect.Method

class CloseGuardHelper(
    private val getter: Method?,
    private val opener: Method?,
    private val warner: Method?,
    private val closer: Method?
) {
    private var guard: Any? = null

    companion object {
        private var getMethod: Method? = null
        private var openMethod: Method? = null
        private var warnMethod: Method? = null
        private var closeMethod: Method? = null

        /**
         * If any lookup fails, all four methods are cleared, so helpers from create then do
         * nothing.
         */
        init {
            try {
                val guardClass = Class.forName("dalvik.system.CloseGuard")
                getMethod = guardClass.getMethod("get")
                openMethod = guardClass.getMethod("open", String::class.java)
                warnMethod = guardClass.getMethod("warnIfOpen")
                closeMethod = guardClass.getMethod("close")
            } catch (e: Exception) {
                getMethod = null
                openMethod = null
                warnMethod = null
                closeMethod = null
            }
        }

        fun create(): CloseGuardHelper =
            CloseGuardHelper(getMethod, openMethod, warnMethod, closeMethod)
    }

    fun open(closer: String?) {
        if (getter != null) {
            try {
                guard = getter.invoke(null)
            } catch (e: Exception) {
            }
        }
        guard ?: return
        try {
            opener?.invoke(guard, closer)
        } catch (e: Exception) {
            return
        }
    }

    fun warnIfOpen(): Boolean {
        return if (guard == null) {
            false
        } else {
            try {
                // Any exception, including a missing warn method, gives false; true only means the
                // warn call returned.
                warner!!.invoke(guard)
            } catch (e: Exception) {
                return false
            }
            true
        }
    }

    fun closeGuard() {
        guard ?: return
        try {
            closer?.invoke(guard)
        } catch (e: Exception) {
            return
        }
    }
}
