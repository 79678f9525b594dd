/*
 * Bridges the frame pipeline to ThreeDFaceNodesReceiver sessions in three steps. processFrame
 * gates on shouldDetectThreeDFace, estimateCost passes the MT3DFaceOption to processThreeDFace,
 * and onFrameResult hands back the engine's 3D face result. Its component key is the same string
 * ThreeDFaceConfig returns as its detector tag.
 */
package app.detector.face3d.node

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

/**
 * @description 3D人脸检测组件
 */
class ThreeDFaceDetectorComponent : AbstractDetectorComponent() {
    override fun getComponentKey(): String = "[MTHubAi]threeDFace"

    override fun name(): String {
        return "MT3DFaceDetectorComponent"
    }

    /**
     * Sessions that are not ThreeDFaceNodesReceiver always get false, so the frame is not
     * processed for them.
     */
    override fun processFrame(nodesReceiver: AiSession, detectorFrameState: DetectorFrameState): Boolean {
        return when (nodesReceiver) {
            is ThreeDFaceNodesReceiver -> {
                val shouldDetect = nodesReceiver.shouldDetectThreeDFace()
                shouldDetect
            }

            else -> {
                false
            }
        }
    }

    /**
     * Always returns 0, and its only work is forwarding the cast option. The cast throws if the
     * option is not an MT3DFaceOption, and non-receiver sessions are left untouched.
     */
    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameState: DetectorFrameState): Long {
        when (nodesReceiver) {
            is ThreeDFaceNodesReceiver -> {
                nodesReceiver.processThreeDFace(option as MT3DFaceOption, detectorFrameState)
            }
        }
        return 0L
    }

    /**
     * Requires a ThreeDFaceNodesReceiver session. The forwarded result is null when the engine
     * result or its 3D face part is missing.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameState: DetectorFrameState) {
        (nodesReceiver as ThreeDFaceNodesReceiver).setThreeDFaceResult(detectedResultCamera.engineResult?.threeDFaceResult)
    }
}
