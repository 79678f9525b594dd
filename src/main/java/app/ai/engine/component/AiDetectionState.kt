/*
 * Holds one AI engine result and a map of named boolean flags, as a cloneable SourceMeta. The
 * companion initializer calls AiEngineComponent.initialize() when this class is first initialized.
 * engineResult and detectFaceResult both read the same stored result. reset drops the result and
 * empties the flags.
 */
package app.ai.engine.component

import render.source.SourceMeta
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult

class AiDetectionState : SourceMeta() {

    companion object {
        init {
            AiEngineComponent.initialize()
        }
    }

    private var result: MTAiEngineResult? = null

    val engineResult: MTAiEngineResult?
        get() = result

    private var detectionFlags: MutableMap<String, Boolean> = HashMap(10)

    fun reset() {
        result = null
        detectionFlags.clear()
    }

    val detectFaceResult: MTAiEngineResult?
        get() = result

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        val uiState = super.clone() as AiDetectionState

        // The copy gets a new map holding the same entries, so setting a flag on one copy leaves
        // the other's flags unchanged.
        uiState.detectionFlags = HashMap(10)
        uiState.detectionFlags.putAll(detectionFlags)
        return uiState
    }

    /**
     * Returns the live map, so changes by callers alter this state directly.
     */
    fun getDetectionFlags(): MutableMap<String, Boolean> {
        return detectionFlags
    }

    fun setEngineResult(engineResult: MTAiEngineResult?) {
        this.result = engineResult
    }
}
