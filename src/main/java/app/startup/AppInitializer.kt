/*
 * Runs app startup. It sets debug logging, records the debug flag in InitState, registers a bridge
 * command and initialises the camera stack.
 */
package app.startup

import com.renvozo.library.application.BaseApplication
import app.jsbridge.OpenCameraCommandFactory
import app.prefs.DebugLogger
import app.webbridge.CommandRouter

object AppInitializer {

    fun initialize(context: BaseApplication, debug: Boolean) {
        DebugLogger.debugEnabled = debug

        InitState.instance.apply {
            initialized = debug
            attach(context)
        }

        // InitState is set before this point because CameraInitializer reads its flag to choose
        // log settings.
        CommandRouter.registerCommand("dalvovia", OpenCameraCommandFactory())
        CameraInitializer.init(context)
    }
}
