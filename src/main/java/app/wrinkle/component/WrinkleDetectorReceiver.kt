/*
 * A session implements this to take part in wrinkle detection. WrinkleDetectorComponent asks
 * isWrinkleEnabled for each frame and calls detectWrinkle during cost estimation. It then hands
 * the full result and the real-time result, each possibly null, to the two setters.
 */
package app.wrinkle.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionOption
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionRTResult
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionResult

interface WrinkleDetectorReceiver : AiSession {
    /**
     * 执行皱纹检测
     *
     * @param option 检测配置
     * @param detectorFrameData 帧数据
     */
    fun detectWrinkle(option: MTWrinkleDetectionOption, detectorFrameData: DetectorFrameState)

    /**
     * 存储检测结果
     */
    fun setWrinkleResult(result: MTWrinkleDetectionResult?)

    /**
     * 存储实时检测结果
     */
    fun setWrinkleRtResult(result: MTWrinkleDetectionRTResult?)

    /**
     * 是否使能
     */
    fun isWrinkleEnabled(): Boolean
}
