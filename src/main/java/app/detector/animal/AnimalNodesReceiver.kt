/*
 * Contract that a session implements to take part in animal detection. AnimalDetectorComponent
 * calls shouldDetectAnimal to gate a frame, processAnimal while estimating cost, and
 * setAnimalResult with a result that may be null.
 */
package app.detector.animal

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalOption
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalResult

interface AnimalNodesReceiver : AiSession {
    /**
     * 是否可继续执行检测
     */
    fun shouldDetectAnimal(): Boolean

    /**
     * 进行检测动物相关操作
     */
    fun processAnimal(option: MTAnimalOption, detectorFrameState: DetectorFrameState)

    /**
     * 检测结果回调
     */
    fun setAnimalResult(result: MTAnimalResult?)
}
