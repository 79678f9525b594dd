/*
 * Initialises the camera library once per process. init uses double-checked locking on a volatile
 * flag. The unlocked check lets later calls return at once, and the locked check stops two racing
 * threads from both initialising. It first makes sure the shared GL engine exists. It then gives
 * the camera library an AI engine config, a statistics config wired to CameraApmFilter, and debug
 * switches driven by InitState's debug flag.
 */
package app.startup

import android.app.Application
import ai.result.AIEngineInitConfig
import app.camera.statistics.CameraStatisticsConfig
import app.prefs.DebugLogger
import camera.init.GlobalDebugSwitchBuilder
import camera.init.TagSource
import camera.init.CameraInitializer as MtCameraInitializer

object CameraInitializer {

    @Volatile
    var initialized = false

    val lock = Object()

    fun init(application: Application) {
        if (initialized) {
            return
        }
        synchronized(lock) {
            DebugLogger.log("CameraInitJob", "初始化相机")
            if (initialized) {
                DebugLogger.log("CameraInitJob", "initMTCamera = $initialized")
                return
            }
            val time = System.currentTimeMillis()
            // Called for its side effect of building the shared engine before the camera library
            // starts.
            GlEngineHolder.getEngine()

            val configArray = mutableListOf<TagSource>()
            configArray.add(AIEngineInitConfig())
            val innerReporter = CameraApmFilter()
            configArray.add(CameraStatisticsConfig().apply {
                eventReporter = innerReporter
            })
            val globalDebugSwitchBuilder = GlobalDebugSwitchBuilder().apply {
                // Log level is 1 when InitState's flag is set and 0 otherwise.
                setLogLevel(if (InitState.instance.initialized) 1
                else 0)

                setLogEnabled(InitState.instance.initialized)
                setTraceEnabled(false)
                setFileLogEnabled(false)
                setTimeCostEnabled(InitState.instance.initialized)
                setMonitorEnabled(true)
            }
            MtCameraInitializer.init(application, configArray, globalDebugSwitchBuilder)
            // Set only after the library call returns, so an exception leaves the flag false and a
            // later call tries again.
            initialized = true
            DebugLogger.log("CameraInitJob", "MTCameraInitializer = ${System.currentTimeMillis() - time}")
        }
    }

}
