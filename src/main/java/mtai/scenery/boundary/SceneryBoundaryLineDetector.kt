/*
 * Describes the scenery boundary line module to the detector base: module type, log tag, option
 * creation from a Long of flag bits, in-place flag sync, clearing and restoring. It lists no model
 * files, so getModelFiles returns an empty map.
 */
package mtai.scenery.boundary

import app.detector.base.BaseDetector
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTSceneryBoundaryLineModule.MTSceneryBoundaryLineOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SceneryBoundaryLineDetector : BaseDetector<MTSceneryBoundaryLineOption>() {
    override fun getModuleType(): Int = 7

    override fun getDetectorTag(): String = TAG

    override fun createOption(option: Long): MTSceneryBoundaryLineOption =
        MTSceneryBoundaryLineOption().apply {
            this.option = option
        }

    override fun syncOption(oldOption: MTSceneryBoundaryLineOption, newOption: MTSceneryBoundaryLineOption) {
        // Only the flag bits are copied, and the old object stays in place. The new flags are
        // logged in binary, for example 6 as "110".
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        val opt = option as MTSceneryBoundaryLineOption
        opt.option = 0
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTSceneryBoundaryLineOption?, oldOption: MTSceneryBoundaryLineOption?) {
        // A saved option replaces the current one only if both arguments are non-null; otherwise
        // the current flags drop to 0.
        if (option != null && oldOption != null) {
            detectOption.sceneryBoundaryLineOption = oldOption
        } else {
            detectOption.sceneryBoundaryLineOption.option = 0
        }
    }

    override fun getModelFiles(): Map<String, String> {
        return models
    }

    companion object {
        private const val TAG = "[MTHubAi]sceneryBoundaryLineDetector"
        private val models = mapOf<String, String>()
    }

}
