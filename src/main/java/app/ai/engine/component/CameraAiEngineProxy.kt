/*
 * Wraps an AiEngineComponent as a SourceAttribute and exposes only its engine dump, passing the
 * callback straight to dumpEngines.
 */
package app.ai.engine.component

import app.dump.DumpCallback
import app.input.source.SourceAttribute

class CameraAiEngineProxy(mMTAiEngineCameraComponent: AiEngineComponent) : SourceAttribute {

    private val cameraComponent: AiEngineComponent = mMTAiEngineCameraComponent

    fun dumpInfo(dumpInfoCallback: DumpCallback) {
        cameraComponent.dumpEngines(dumpInfoCallback)
    }
}
