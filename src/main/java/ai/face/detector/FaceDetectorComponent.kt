/*
 * Connects face detection to an AiSession that implements FaceNodesReceiver; sessions of any other
 * type are skipped. processFrame decides whether a frame is handled from isTracking, estimateCost
 * hands the face option and frame to detectFace, and onFrameResult passes the engine's face result
 * back to the same receiver.
 */
package ai.face.detector

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class FaceDetectorComponent : AbstractDetectorComponent() {

    override fun name() = "MTFaceDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]faceDetector"

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // Only face receivers are considered; any other session type makes this return false.
        if (nodesReceiver is FaceNodesReceiver) {
            return nodesReceiver.isTracking()
        }
        return false
    }

    /**
     * A null engineResult or faceResult reaches setFaceResult as null.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState,
    ) {
        (nodesReceiver as FaceNodesReceiver).setFaceResult(detectedResultCamera.engineResult?.faceResult)
    }


    /**
     * Runs detectFace on face receivers, casting the generic option to MTFaceOption, and returns 0
     * in every case.
     */
    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState,
    ): Long {
        if (nodesReceiver is FaceNodesReceiver) {
            nodesReceiver.detectFace(option as MTFaceOption, detectorFrameData)
        }
        return 0
    }

}
