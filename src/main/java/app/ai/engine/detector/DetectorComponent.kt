/*
 * Contract for a detector plugged into the AI engine. Each detector gives a name and a key,
 * registers with MTAiEngineManager and decides per option whether to run. It estimates its cost,
 * writes its settings into the option from the frame state and receives the frame's
 * AiDetectionState through onFrameResult. It also listens for results as an AiResultListener. In
 * AbstractDetectorComponent, processFrameData is final and delegates to processFrame.
 */
package app.ai.engine.detector

import androidx.annotation.RestrictTo
import ai.detect.AiResultListener
import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.detector.base.Detector
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

interface DetectorComponent : AiResultListener {
    /**
     * 识别器是否可用
     */
    fun isEnabled(): Boolean

    /**
     * 检测器名称
     */
    fun name(): String

    /**
     * AbstractDetectorComponent uses this key to look up its Detector and to unload it from the
     * manager.
     */
    fun getComponentKey(): String

    fun setReady(ready: Boolean)

    /**
     * 注册
     */
    fun registerTo(aiEngineManager: MTAiEngineManager)

    /**
     * 是否需要执行
     */
    fun shouldRun(option: MTAiEngineOption): Boolean


    fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState,
    ): Long

    /**
     * 配置设置
     */
    fun configureOption(option: MTAiEngineOption, detectorFrameData: DetectorFrameState)

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun getDetector(): Detector

    fun onFrameResult(
        nodesReceiver: AiSession,
        detectionState: AiDetectionState,
        detectorFrameData: DetectorFrameState,
    )


    fun processFrameData(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean
    
    fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean
}
