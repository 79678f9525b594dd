/*
 * Session side of skin BCC detection: the component reads isSkinBccEnabled, calls detectSkinBcc
 * with each frame, and delivers the result, which may be null, to onSkinBccResult.
 */
package skin.bcc.detector

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule.MTSkinBCCOption
import com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule.MTSkinBCCResult

interface SkinBccReceiver : AiSession {
        fun detectSkinBcc(symbolOption: MTSkinBCCOption?, image: DetectorFrameState?)
        val isSkinBccEnabled: Boolean

        fun onSkinBccResult(result: MTSkinBCCResult?)

}
