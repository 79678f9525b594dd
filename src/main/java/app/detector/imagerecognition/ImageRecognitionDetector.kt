/*
 * Connects the image recognition module to BaseDetector with module type 18 and one model file.
 * Options are MTImageRecognitionOption objects holding one Long flag, which is created, copied or
 * cleared the same way as the other detectors do. restoreOption either installs the new option in
 * the engine enable option or zeroes the existing one. Unlike the hand detector, this one
 * overrides allowEmptyOption and returns false.
 */
package app.detector.imagerecognition

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class ImageRecognitionDetector : BaseDetector<MTImageRecognitionOption>() {
    companion object{
        val modelFiles = mapOf(
            "MTAIENGINE_MODEL_IMAGE_RECOGNITION" to "ImageRecognition.manis",
        )
    }

    override fun getDetectorTag(): String = "[MTHubAi]imageRecognitionDetector"

    override fun getModuleType(): Int = 18

    override fun getModelFiles(): Map<String, String> = modelFiles

    override fun createOption(flag: Long): MTImageRecognitionOption {
        return MTImageRecognitionOption().apply {
            option = flag
        }
    }

    override fun restoreOption(
        enableOption: MTAiEngineEnableOption,
        oldOption: MTImageRecognitionOption?,
        option: MTImageRecognitionOption?
    ) {
        // If either option is null, the existing imageRecognitionOption object stays in place and
        // only its flag is set to 0.
        if (oldOption != null && option != null) {
            enableOption.imageRecognitionOption = option
        } else {
            // Missing option disables the image recognition module for this frame
            enableOption.imageRecognitionOption.apply {
                this.option = 0
            }
        }
    }

    override fun syncOption(
        oldOption: MTImageRecognitionOption,
        option: MTImageRecognitionOption
    ) {
        // Copies only the flag value into oldOption and logs it in binary, for example 6 as "110".
        oldOption.option = option.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(
                logTag(),
                "register flag changed:${java.lang.Long.toBinaryString(option.option)}"
            )
        }
    }

    /**
     * Returns false, which differs from the base default that the hand detector keeps.
     */
    override fun allowEmptyOption() = false

    /**
     * A non-MTImageRecognitionOption argument throws ClassCastException.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTImageRecognitionOption).apply {
            this.option = 0L
        }
    }

}
