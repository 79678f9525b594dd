/*
 * Configures the skin micro detector for the AI engine. It wraps a long bit mask in an
 * MTSkinMicroOption, copies or clears that mask when options change, reports module type 20 and
 * lists no model files.
 */
package skin.micro

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTSkinMicroModule.MTSkinMicroOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

public class SkinMicroConfig : BaseDetector<MTSkinMicroOption>() {
    override fun createOption(option: Long): MTSkinMicroOption {
        val skinMicroOption = MTSkinMicroOption()
        skinMicroOption.option = option
        return skinMicroOption
    }

    /**
     * If either option is null, only the mask of the engine's existing skinMicroOption is set to
     * 0; otherwise the field is replaced by skinMicroOption itself.
     */
    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTSkinMicroOption?,
        skinMicroOption: MTSkinMicroOption?
    ) {
        if (option == null || skinMicroOption == null) {
            detectOption.skinMicroOption.option = 0L
        } else {
            detectOption.skinMicroOption = skinMicroOption
        }
    }

    /**
     * The old option object is kept and only its mask is overwritten; the log shows the new mask
     * in binary, so a mask of 6 prints as 110.
     */
    override fun syncOption(oldOption: MTSkinMicroOption, newOption: MTSkinMicroOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]skinMicroDetector"
    }

    override fun getModelFiles(): Map<String, String> {
        return MODEL_FILES
    }

    /**
     * Sets the mask to 0; the cast means any option that is not an MTSkinMicroOption throws
     * ClassCastException.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTSkinMicroOption).option = 0
    }

    /**
     * 获取对应算法模块在SDK中的类型
     */
    override fun getModuleType(): Int {
        return 20
    }



    companion object {
        /**
         * Empty, so this detector asks for no model file.
         */
        val MODEL_FILES: Map<String, String> = emptyMap()
    }
}
