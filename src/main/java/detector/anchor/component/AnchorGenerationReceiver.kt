package detector.anchor.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTAnchorGenerationModule.MTAnchorGenerationOption
import com.renvozo.mtlab.MTAiInterface.MTAnchorGenerationModule.MTAnchorGenerationResult

/***
 * Receiver of the anchor generation detector component.
 *
 * 锚点相关的检测插件
 */
interface AnchorGenerationReceiver : AiSession {
    /***
     * update detect option and set state.
     * @param option the new anchor detect option, change what you need in this method's implementation.
     * @param frameData the frame state.
     */
    fun updateAnchorGenerationOption(option: MTAnchorGenerationOption, frameData: DetectorFrameState)

    /***
     * 是否开启锚点，也就是是否需要检测当前帧
     * @return true, 开启锚点；false,关闭
     */
    val isAnchorGenerationEnabled: Boolean

    /***
     * set the anchor detect result.
     */
    fun setAnchorGenerationResult(result: MTAnchorGenerationResult?)

}
