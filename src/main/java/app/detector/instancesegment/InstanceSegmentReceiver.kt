/*
 * Contract that a session implements to take part in instance segmentation: it starts work from an
 * option and frame state, reports readiness, and takes a result that may be null.
 */
package app.detector.instancesegment

import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentOption
import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentResult

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState

/**
 * 实例分割检测的接收者，节点可以通过获取这个接口来获取实例分割的结果
 */
interface InstanceSegmentReceiver : AiSession {

    fun startInstanceSegment(
        option: MTInstanceSegmentOption,
        detectorFrameData: DetectorFrameState
    )

    fun isSegmentReady(): Boolean

    fun setInstanceSegmentResult(result: MTInstanceSegmentResult?)

}
