/*
 * Describes the ornament module to the detector base: its module type, log tag and single model
 * file. It builds an option from a Long of flag bits, then copies, clears and puts options back as
 * the base asks.
 */
package mtai.ornament.detector

import app.detector.base.BaseDetector
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTOrnamentModule.MTOrnamentOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class OrnamentDetector : BaseDetector<MTOrnamentOption>() {
    override fun getModuleType(): Int = 10

    override fun getDetectorTag(): String = TAG

    override fun createOption(option: Long): MTOrnamentOption =
        MTOrnamentOption().apply {
            this.option = option
        }

    override fun syncOption(oldOption: MTOrnamentOption, newOption: MTOrnamentOption) {
        // Copies only the flag bits into the existing option object instead of replacing it. With
        // flags 5 the log shows "101".
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        val opt = option as MTOrnamentOption
        opt.option = 0
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTOrnamentOption?, oldOption: MTOrnamentOption?) {
        // The saved option is put back only when both options exist. Otherwise the current
        // option's flags are cleared to 0, even when oldOption alone is non-null.
        if (option != null && oldOption != null) {
            detectOption.ornamentOption = oldOption
        } else {
            detectOption.ornamentOption.option = 0
        }
    }

    override fun getModelFiles(): Map<String, String> {
        // Returns the same immutable companion map on every call, keyed by engine model name with
        // the file name as value.
        return models
    }

    companion object {
        private const val TAG = "[MTHubAi]ornamentDetector"
        private val models = mapOf(
            Pair("MTAIENGINE_MODEL_ORNAMENT_DETECT", "epoch_22_1p0.manis")
        )
    }

}
