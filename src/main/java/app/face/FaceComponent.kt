/*
 * Face-detection node that overwrites the detector's options on every detectFace call and passes
 * each result, null included, straight to the listener given at construction. It always reports
 * tracking and ignores the server it is given. The enabled flag only changes the minimal face
 * size, 0.084 when true and 0.073 when false.
 */
package app.face

import app.util.log.Logger
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import app.ai.engine.component.DetectorFrameState
import ai.face.detector.FaceResultReceiver
import graph.nodes.NodeServer

/**
 * @desc : AI人脸检测配置组件
 * </p>
 * 设置人脸检测参数，检测结果通过[FaceResultListener]回调
 */
class FaceComponent(receiver: FaceResultListener) : FaceResultReceiver {
    private val tag: String = "MTAIFaceComponent"
    /**
     * CameraPresenter sets this after each camera switch to whether the active camera is
     * front-facing.
     */
    var enabled: Boolean = true
    private val listener: FaceResultListener = receiver

    override fun isTracking(): Boolean = true
    override fun setServer(server: NodeServer?) {}
    override fun setFaceResult(result: MTFaceResult?) {
        Logger.d(tag, "result:$result")
        listener.onFaceResult(result)
    }

    override fun detectFace(option: MTFaceOption, detectorFrameData: DetectorFrameState) {
        // The options are written in place on the object passed in, so every call resets them to
        // these fixed values.
        option.apply {
            this.option = 12582931L
            mode = 9
            faceQualityFilterMode = 4
            asyncFr = true
            maxFaceNum = 5
            fdIntervalFrame = 15
            fastFdInterval = 5
            fastMinimalFace = 1f / 8f
            minimalFace = if (this@FaceComponent.enabled) 0.084f else 0.073f

        }
    }

    /**
     * Single callback. Implementors must handle a null result, since setFaceResult forwards it
     * unchanged.
     */
    interface FaceResultListener {
        fun onFaceResult(result: MTFaceResult?)
    }
}
