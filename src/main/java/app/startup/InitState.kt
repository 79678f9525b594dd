/*
 * Process-wide singleton of startup flags. AppInitializer stores the debug flag in initialized,
 * and CameraInitializer reads it.
 */
package app.startup

import com.renvozo.library.application.BaseApplication

class InitState {

    companion object {
        @JvmStatic
        val instance = InstanceHolder.instance
    }

    object InstanceHolder {
        val instance = InitState()
    }

    /**
     * 是否是调试环境
     */
    @Volatile
    var initialized = false

    @Volatile
    var engineReady = false

    /**
     * Currently does nothing with the application it is given.
     */
    fun attach(application: BaseApplication) {
    }

    var enabled = false

}
