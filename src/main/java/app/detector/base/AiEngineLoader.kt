/*
 * Loads the native AI interface library under a lock, so concurrent callers run one at a time; any
 * Throwable from loading is caught and only logged.
 */
package app.detector.base

import app.camera.util2.CameraLog
import app.library.LibraryLoader

object AiEngineLoader {

    @Synchronized
    fun loadNativeLibrary() {
        val soName = "MTAiInterface"
        try {
            LibraryLoader.loadLibrary(soName)
        } catch (t: Throwable) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("AiEngineSoLoader", "Load libMTAiInterface.so error : " + t)
            }
        }
    }
}
