/*
 * Builds the process-wide AI engine manager for the camera detectors from whatever configuration
 * MTCameraDetectorInitManager holds when the singleton is first touched. The lazy instance runs
 * the engineManager initializer once. The init job's UI-thread step must therefore store its
 * configs before anything reads instance. Otherwise the shared flag and the component config are
 * never set.
 */
package com.renvozo.library.media.camera.detector.core.camera

import render.config.ComponentConfig
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager

open class MTAiEngineCoreCameraInstance private constructor() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MTAiEngineCoreCameraInstance() }
    }

    val engineManager: MTAiEngineManager = run {
        val builder = MTAiEngineManager.MTAiEngineConfig(2)
        builder.setExcludeHeavy(true)
        builder.setName("MTCameraHub-Cl")

        // Sharing follows the stored config's enabled flag. With no stored config, the builder
        // keeps its own default.
        MTCameraDetectorInitManager.instance.getConfig()?.let {
            builder.setShared(it.isEnabled())
        }


        MTCameraDetectorInitManager.instance.getInitConfig()?.let {
            val componentConfig = ComponentConfig()
            it.getId()?.let { id -> componentConfig.setModelDir(id) }

            it.getLabels().forEach { (key, value) ->
                if (key != null && value != null) {
                    componentConfig.putLabel(key, value)
                }
            }

            // For example, an entry "hair" mapped to {type "a", path "p"} adds model ("hair", "a",
            // "p"). A null in any of the three parts drops only that model.
            it.getDetailMap()?.forEach { (type, models) ->
                models?.forEach { typeMap ->
                    val id = typeMap.getType()
                    val label = typeMap.getPath()

                    if (type != null && id != null && label != null) {
                        componentConfig.addModel(type, id, label)
                    }
                }
            }

            builder.setComponentConfig(componentConfig)
        }

        val engineConfig = builder.build()

        return@run engineConfig
    }

}
