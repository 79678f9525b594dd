package detector.teeth.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethOption
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethResult

/**
 * A session implementing this takes part in teeth detection. Its option is updated from the
 * component's estimateCost.
 */
interface TeethReceiver : AiSession {
    /***
     * update detect option and set state.
     * @param option the new teeth detect option, change what you need in this method's implementation.
     * @param frameData the frame state
     */
    fun updateTeethOption(option: MTTeethOption, frameData: DetectorFrameState)

    /***
     * 是否开启人像牙齿检测
     */
    fun isTeethEnabled(): Boolean

    /***
     * Set teeth detect result.
     */
    fun setTeethResult(result: MTTeethResult?)

}
