/*
 * Connects instance segmentation detection to any AiSession that implements
 * InstanceSegmentReceiver; all other sessions are ignored. estimateCost passes the engine option
 * and frame state to the receiver so it can start segmentation. processFrame then reports whether
 * the receiver is ready. onFrameResult hands the segmentation part of the engine result back to
 * it.
 */
package app.detector.instancesegment

import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent

/**
 * 实例分割检测组件 让使用实例分割的功能开启检测
 */
class InstanceSegmentDetectorComponent : AbstractDetectorComponent() {

    override fun getComponentKey(): String = "[MTHubAi]instanceSegmentDetector"

    override fun name(): String {
        return "MTInstanceSegmentDetectorComponent"
    }

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // Sessions that are not receivers return false, so they never count as ready.
        if (nodesReceiver is InstanceSegmentReceiver) {
            return nodesReceiver.isSegmentReady()
        }
        return false
    }

    /**
     * The session is cast without a check, so only receiver sessions may reach this method; if
     * engineResult is null, the receiver gets null.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as InstanceSegmentReceiver).setInstanceSegmentResult(detectedResultCamera.engineResult?.instanceSegmentResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver is InstanceSegmentReceiver) {
            // The option must be an MTInstanceSegmentOption, or the cast throws; the method
            // returns 0 whether or not a receiver was started.
            nodesReceiver.startInstanceSegment(
                option as MTInstanceSegmentOption,
                detectorFrameData
            )
        }
        return 0
    }

}
