/*
 * Connects the engine's per-frame detector pipeline to sessions that implement
 * AnimalNodesReceiver. processFrame asks the session whether to run, estimateCost hands it the
 * typed animal option, and onFrameResult returns the engine's animal result to it. processFrame
 * and estimateCost skip sessions of any other type, while onFrameResult requires a receiver
 * session.
 */
package app.detector.animal

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class AnimalDetectorComponent : AbstractDetectorComponent() {
    override fun getComponentKey(): String = "[MTHubAi]animalDetector"

    override fun name(): String {
        return "MTAnimalDetectorComponent"
    }

    /**
     * Returns false for any session that is not an AnimalNodesReceiver, so only receiver sessions
     * are asked through shouldDetectAnimal.
     */
    override fun processFrame(nodesReceiver: AiSession, detectorFrameState: DetectorFrameState): Boolean {
        return when (nodesReceiver) {
            is AnimalNodesReceiver -> {
                val shouldDetectAnimal = nodesReceiver.shouldDetectAnimal()
                shouldDetectAnimal
            }

            else -> {
                false
            }
        }
    }

    /**
     * No cost is computed: the option is cast to MTAnimalOption and forwarded to processAnimal,
     * and the result is always 0. The cast throws if the engine supplies another option type.
     */
    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameState: DetectorFrameState): Long {
        when (nodesReceiver) {
            is AnimalNodesReceiver -> {
                nodesReceiver.processAnimal(option as MTAnimalOption, detectorFrameState)
            }
        }
        return 0L
    }

    /**
     * Passes null when the engine result or its animal result is absent. A session of another type
     * makes the cast throw.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameState: DetectorFrameState) {
        (nodesReceiver as AnimalNodesReceiver).setAnimalResult(detectedResultCamera.engineResult?.animalResult)
    }
}
