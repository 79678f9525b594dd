/*
 * Session side of skin detection: it reports whether skin detection is on, runs detectSkin on a
 * frame, and receives the result, which may be null.
 */
package skin.detector

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult

interface SkinDetectorReceiver : AiSession {
    fun detectSkin(symbolOption: MTSkinOption?, image: DetectorFrameState?)
    val isSkinEnabled: Boolean

    fun onSkinResult(result: MTSkinResult?)
}
