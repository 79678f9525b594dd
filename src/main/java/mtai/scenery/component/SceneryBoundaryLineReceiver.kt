/*
 * Lets a session take part in scenery boundary line detection. It reports whether the feature is
 * on, takes the engine option before a frame and takes the possibly null result after it.
 */
package mtai.scenery.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTSceneryBoundaryLineModule.MTSceneryBoundaryLineOption
import com.renvozo.mtlab.MTAiInterface.MTSceneryBoundaryLineModule.MTSceneryBoundaryLineResult

interface SceneryBoundaryLineReceiver : AiSession {
    val isSceneryBoundaryLineEnabled: Boolean

    fun processSceneryBoundaryLineOption(
        sceneryBoundaryLineOption: MTSceneryBoundaryLineOption,
        detectorFrameData: DetectorFrameState
    )

    fun setSceneryBoundaryLineResult(sceneryBoundaryLineResult: MTSceneryBoundaryLineResult?)
}
