package app.hub.densehair.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairOption
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairResult

/**
 * Implemented by sessions that take dense hair options and results from
 * DenseHairDetectorComponent.
 */
interface DenseHairNodesReceiver : AiSession {
    /**
     * Receives the dense hair option for the current frame.
     *
     * @param option    detection option flags
     * @param detectorFrameData frame data of the current detection
     */
    fun processDenseHair(
        option: MTDenseHairOption, detectorFrameData: DetectorFrameState
    )

    /**
     * Gates processFrame. setDenseHairResult may receive null when no result was produced.
     */
    fun isDenseHairReady(): Boolean
    fun setDenseHairResult(denseHairResult: MTDenseHairResult?)
}
