/*
 * Contract a session implements to take part in face detection. FaceDetectorComponent checks
 * isTracking, calls detectFace with the option and frame, then delivers the result through
 * setFaceResult.
 */
package ai.face.detector

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult

interface FaceNodesReceiver : AiSession {

    /**
     * 设置检测结果
     */
    fun setFaceResult(faceResult: MTFaceResult?)

    /**
     * 是否开启了检测算法
     */
    fun isTracking(): Boolean

    fun detectFace(option: MTFaceOption, detectorFrameData: DetectorFrameState)

}
