/*
 * Supplies no Context: every getContext call throws NullPointerException instead.
 */
package app.cache.callback

import android.content.Context

class ContextProvider {
    fun getContext(): Context {
        throw NullPointerException()
    }
}
