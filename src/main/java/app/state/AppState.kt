/*
 * Singleton, created eagerly with the companion, holding a Context, an enabled flag that defaults
 * to false, and a debug switch builder.
 */
package app.state

import android.content.Context
import camera.init.GlobalDebugSwitchBuilder

class AppState {
    @Volatile
    var context: Context? = null
    var enabled: Boolean = false
    @Volatile
    var config: GlobalDebugSwitchBuilder = GlobalDebugSwitchBuilder()

    companion object {
        private val instance = AppState()

        @JvmStatic
        fun getInstance(): AppState = instance
    }
}
