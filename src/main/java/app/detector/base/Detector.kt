/*
 * Contract that a detector offers to the engine side: binding an engine manager, setting model
 * locations, updating options, per-frame detection and unregistering the module. BaseDetector
 * implements most of it.
 */
package app.detector.base

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTAiEngine
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

interface Detector {

    fun bindEngine(aiEngine: MTAiEngineManager)

    fun createDefaultOption(): MTAiEngineOption

    fun setModelDir(modelPath: String?)

    fun addModelPath(modelPath: String, modelType: String)

    fun unregisterModule(meituAiEngine: MTAiEngine)

    fun updateOption(option: MTAiEngineOption): Boolean

    fun detect(detectOption: MTAiEngineEnableOption, result: MTAiEngineResult?): Boolean

    fun isSyncRegister(): Boolean

    /**
     * Maps model keys to file names, which BaseDetector joins onto the model directories.
     */
    fun getModelFiles(): Map<String, String>

    fun getDetectorTag(): String

    fun resetOption(option: MTAiEngineOption)
}
