/*
 * Contract for sessions taking part in hair detection. HairDetectorComponent checks isEnabled,
 * calls detectHair with the option and frame, and hands back results through setHairResult.
 */
package ai.hair.detector

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairOption
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairResult

interface HairNodesReceiver : AiSession {

    /**
     * 设置检测结果
     */
    fun setHairResult(hairResult: MTHairResult?)

    fun detectHair(option: MTHairOption, detectorFrameData: DetectorFrameState)


    /**
     * 判断当前模块是否开启了检测算法
     */
    fun isEnabled(): Boolean
}
