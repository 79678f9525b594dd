/*
 * Session side of skin micro detection: the component checks isSkinMicroEnabled, calls
 * detectSkinMicro with the option and frame, then passes the result, which may be null, to
 * onSkinMicroResult.
 */
package skin.micro.detector

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTSkinMicroModule.MTSkinMicroOption
import com.renvozo.mtlab.MTAiInterface.MTSkinMicroModule.MTSkinMicroResult

interface SkinMicroReceiver : AiSession {
    val isSkinMicroEnabled: Boolean

    fun detectSkinMicro(
        option: MTSkinMicroOption?, data: DetectorFrameState?
    )

    fun onSkinMicroResult(result: MTSkinMicroResult?)

}
