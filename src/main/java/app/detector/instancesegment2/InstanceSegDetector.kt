/*
 * Connects the instance segmentation module to BaseDetector with module type 13 and four model
 * files. Each option is an MTInstanceSegmentOption holding one Long flag. createOption builds it,
 * syncOption copies the flag into the stored option and logs it in binary, and resetOption sets it
 * to 0. restoreOption installs the new option in the engine enable option only when both old and
 * new exist, and otherwise clears the flag of the option already there.
 */
package app.detector.instancesegment2

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class InstanceSegDetector : BaseDetector<MTInstanceSegmentOption>() {
    companion object{
        /**
         * Maps engine model keys to file names; getModelFiles returns this shared map.
         */
        val modelFiles = mapOf(
            "MTAIENGINE_MODEL_INSTANCESEG_BACKONE_DETECTION" to "InstanceSeg_backone.manis",
            "MTAIENGINE_MODEL_INSTANCESEG_MASK_DETECTION" to "InstanceSeg_mask.manis",
            "MTAIENGINE_MODEL_INSTANCESEG_A_DETECTION" to "InstanceSeg_detectionA.manis",
            "MTAIENGINE_MODEL_INSTANCESEG_B_DETECTION" to "InstanceSeg_detectionB.manis",
        )
    }

    override fun getDetectorTag(): String = "[MTHubAi]instanceSegmentDetector"

    override fun getModuleType(): Int = 13

    override fun getModelFiles(): Map<String, String> = modelFiles

    /**
     * The flag becomes the option bitmask unchanged.
     */
    override fun createOption(flag: Long): MTInstanceSegmentOption {
        return MTInstanceSegmentOption().apply {
            option = flag
        }
    }

    override fun restoreOption(
        enableOption: MTAiEngineEnableOption,
        oldOption: MTInstanceSegmentOption?,
        option: MTInstanceSegmentOption?
    ) {
        // If either option is null, the instanceSegmentOption object already present is reused and
        // its flag is cleared.
        if (oldOption != null && option != null) {
            enableOption.instanceSegmentOption = option
        } else {
            // Missing option disables the instance segment module for this frame
            enableOption.instanceSegmentOption.apply {
                this.option = 0
            }
        }
    }

    override fun syncOption(
        oldOption: MTInstanceSegmentOption,
        option: MTInstanceSegmentOption
    ) {
        // Only the flag is copied, so the stored oldOption object stays the same instance.
        oldOption.option = option.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(
                logTag(),
                "register flag changed:${java.lang.Long.toBinaryString(option.option)}"
            )
        }
    }

    /**
     * Throws ClassCastException for an option that is not an MTInstanceSegmentOption; otherwise
     * clears the flag to 0.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTInstanceSegmentOption).apply {
            this.option = 0L
        }
    }

}
