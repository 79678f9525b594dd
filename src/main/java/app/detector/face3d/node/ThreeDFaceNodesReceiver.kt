/*
 * Contract for sessions taking part in 3D face detection. ThreeDFaceDetectorComponent calls
 * shouldDetectThreeDFace to gate a frame, processThreeDFace during cost estimation, and
 * setThreeDFaceResult with a possibly null result.
 */
package app.detector.face3d.node

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceOption
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult

interface ThreeDFaceNodesReceiver : AiSession {
    /**
     * 是否可继续执行检测
     */
    fun shouldDetectThreeDFace(): Boolean

    /**
     * 3D人脸检测相关操作
     */
    fun processThreeDFace(option: MT3DFaceOption, detectorFrameState: DetectorFrameState)

    /**
     * 检测结果回调
     */
    fun setThreeDFaceResult(result: MT3DFaceResult?)
}
