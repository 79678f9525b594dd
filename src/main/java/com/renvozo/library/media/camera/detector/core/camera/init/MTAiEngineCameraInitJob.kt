/*
 * Camera init job that prepares the AI engine in two phases. On a background thread it loads the
 * native library, creates the detector factory components and logs the cache count. On the UI
 * thread it copies the AIEngineInitConfig into MTCameraDetectorInitManager, which
 * MTAiEngineCoreCameraInstance later reads to build its engine manager. Both phases return true on
 * every path.
 */
package com.renvozo.library.media.camera.detector.core.camera.init

import android.app.Application
import ai.result.ModelType
import app.detector.base.AiEngineLoader
import ai.result.AIEngineInitConfig
import ai.result.AiResult
import app.ai.engine.detector.DetectorFactoryRegistry
import app.ai.engine.detector.merge.CacheDataUpdateManager
import camera.init.InitJob
import camera.init.TagSource
import app.camera.util2.CameraLog

class MTAiEngineCameraInitJob : InitJob("MTAiEngineCameraInitJob") {

    companion object {
        private const val TAG = "MTAiEngineCameraInitJob"
    }

    override fun getConfigName(): String {
        return "MTAIEngineInitConfig"
    }

    /**
     * Asks for the background phase in every process, whatever its name.
     */
    override fun hasBackgroundJob(processName: String): Boolean {
        return true
    }

    private fun initFactory() {
        val registry = DetectorFactoryRegistry()
        registry.createComponents()
    }

    override fun doOnBackgroundThread(processName: String, application: Application, initConfig: TagSource?): Boolean {
        // The native library is loaded before the factory components are created and before the
        // cache is queried.
        AiEngineLoader.loadNativeLibrary()
        initFactory()
        val count = CacheDataUpdateManager.getCacheCount()
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "count:$count")
        }

        return true
    }

    override fun doOnUIThread(processName: String, application: Application, initConfig: TagSource?): Boolean {
        // Any other TagSource, or null, is ignored, and the manager keeps whatever it already
        // held.
        if (initConfig is AIEngineInitConfig) {
            MTCameraDetectorInitManager.instance.setConfig(initConfig)
            MTCameraDetectorInitManager.instance.setInitConfig(InitConfigWrapper(initConfig))
            // Each model config is stored under its key. A null map stores nothing, and a repeated
            // key overwrites the earlier entry.
            val tags = initConfig.getModelConfigs()
            tags?.forEach {
                MTCameraDetectorInitManager.instance.putDetectorInitConfig(it.key, it.value)
            }

        }

        return true
    }

    // Exposes the engine init config's model directories and single model paths to the detector init manager.
    class InitConfigWrapper(private val source: TagSource) : AiResult() {
        /**
         * Each getter casts source to AIEngineInitConfig, so the wrapper only works over that
         * type, which doOnUIThread checks before building it.
         */
        override fun getId(): String? {
            return (source as AIEngineInitConfig).getConfigName()
        }

        override fun getLabels(): Map<String, String> {
            return (source as AIEngineInitConfig).getParams()
        }

        override fun getDetailMap(): Map<String, Set<ModelType>> {
            return (source as AIEngineInitConfig).getTypeMappings()
        }

    }
}
