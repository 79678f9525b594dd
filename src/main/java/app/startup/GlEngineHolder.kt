/*
 * Lazily builds one shared GL controller and routes tasks onto its default engine's thread.
 * getEngine creates the controller under a lock on the first call and enables sharing unless the
 * device model matches the excluded string. Later calls return the cached controller.
 * runOnResourceGlThread posts a task only when the default engine exists and is started.
 */
package app.startup

import app.prefs.DebugLogger
import app.runtime.task.Task
import g.p.g.p.t.share.ShareController
import util.device.DensityUtils

object GlEngineHolder {
    private const val TAG = "GLEngine"

    @Volatile
    private var engine: ShareController? = null

    private val lock = Object()

    fun getEngine(): ShareController? {
        // A local read keeps the common path to one volatile read. The locked recheck stops two
        // threads from each building a controller.
        val engineVar = engine
        if (engineVar == null) {
            synchronized(lock) {
                if (engine == null) {
                    val time = System.currentTimeMillis()
                    engine = ShareController.ShareControllerBuilder()
                        .build()
                    engine?.setShareEnabled(isSupportedDevice())
                    engine?.release()
                    DebugLogger.log(TAG, ">>> init  eglEngine=${System.currentTimeMillis() - time}")
                }
            }
        }
        return engine
    }


    /**
     * Redmi 6A 机型不开启共享
     */
    fun isSupportedDevice(): Boolean {
        // Compares against one exact model string, so any other model, including a null result,
        // counts as supported.
        return "Redmi 6A" !=
                DensityUtils.getDeviceModel()
    }

    /**
     * 在资源 GL 线程上执行任务
     */
    fun runOnResourceGlThread(runnable: Task) {
        // When there is no default engine, the task is logged as an error and dropped.
        if (getEngine()?.defaultEngine == null) {
            DebugLogger.error(TAG, "!!!!!!!!!!! runOnResourceGlThread getResourceEngineProvider = null !!!!!!!!!!!")
            return
        }
        getEngine()?.defaultEngine?.apply {
            // Tasks posted before the engine is started are dropped, not queued.
            if (!isStarted) {
                return
            }
            postTask(runnable)
        }
    }
}
