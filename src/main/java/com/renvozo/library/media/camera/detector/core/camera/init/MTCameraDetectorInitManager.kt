/*
 * Holds the engine init configuration handed over by the init job, so other camera code can read
 * it later through one lazily created singleton.
 */
package com.renvozo.library.media.camera.detector.core.camera.init

import ai.result.AIEngineInitConfig
import ai.result.AiResult
import ai.result.AiTag

class MTCameraDetectorInitManager private constructor() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MTCameraDetectorInitManager() }
    }

    @Volatile
    private var initConfig: AiResult? = null

    @Volatile
    private var config: AIEngineInitConfig? = null

    /**
     * Keyed by detector type. A second put for the same type replaces the first, and a lookup of
     * an unknown type returns null.
     */
    private val detectorInitConfigs: HashMap<String, AiTag> = HashMap()

    fun getInitConfig(): AiResult? {
        return initConfig
    }

    fun getConfig(): AIEngineInitConfig? {
        return config
    }

    fun getDetectorInitConfig(detectorType: String): AiTag? {
        return detectorInitConfigs[detectorType]
    }

    fun setInitConfig(initConfig: AiResult) {
        this.initConfig = initConfig
    }

    fun setConfig(config: AIEngineInitConfig) {
        this.config = config
    }

    fun putDetectorInitConfig(detectorType: String, initConfig: AiTag) {
        detectorInitConfigs.put(detectorType, initConfig)
    }


}
