package app.allaren

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyOption
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyResult

/**
 * 人体检测结果接口
 */
interface BodyDetectorReceiver : AiSession {
    /**
     * 执行人体检测
     *
     * @param option 检测配置
     * @param detectorFrameData 帧数据
     */
    fun detectBody(option: MTBodyOption, detectorFrameData: DetectorFrameState)

    /**
     * 存储检测结果
     */
    fun setBodyResult(result: MTBodyResult?)

    /**
     * 是否使能
     */
    fun isBodyEnabled(): Boolean
}
