/*
 * Configures the engine's skin detector and also feeds face data into the enable option before
 * each detection. Options wrap a bit flag. restoreOption either installs the new option object or
 * zeroes the flag on the current one, resetOption zeroes a given option, and syncOption copies a
 * new flag into the held option. The model map ties engine model keys to the files the detector
 * loads.
 */
package app.detect.skin

import ai.util.FaceResultUtil
import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SkinDetectorModule : BaseDetector<MTSkinOption>() {

    override fun getDetectorTag(): String = "[MTHubAi]skinDetector"

    override fun getModuleType(): Int = 5


    /**
     * The base pre-detect step runs first. Then face points, ages and genders are copied from the
     * given engine result's face result into the option, so skin detection receives the face data
     * found by face detection.
     */
    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.faceAges = FaceResultUtil.getAges(result?.faceResult)
        option.faceGenders = FaceResultUtil.getGenders(result?.faceResult)
    }

    /**
     * Each call builds a new option holding the flag as given. restoreOption may later install
     * such an object directly in the enable option.
     */
    override fun createOption(flag: Long): MTSkinOption {
        val resultOption = MTSkinOption()
        resultOption.option = flag
        return resultOption
    }

    /**
     * If both options are non-null, skinOption is replaced by reference with the new object. If
     * either is null, the current skinOption is kept and its flag is set to 0L.
     */
    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTSkinOption?, newModuleOption: MTSkinOption?) {
        if (option != null && newModuleOption != null) {
            detectOption.skinOption = newModuleOption
        } else {
            detectOption.skinOption.option = 0L
        }
    }

    override fun getModelFiles(): Map<String, String> = skinModelFiles

    /**
     * The cast assumes a skin option; any other option type throws ClassCastException.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTSkinOption).option = 0L
    }

    /**
     * Copies only the flag into the held option and, with logging on, prints it in binary, e.g. 6
     * as "110".
     */
    override fun syncOption(oldOption: MTSkinOption, newOption: MTSkinOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    companion object {

        /**
         * mapOf keeps one entry per key, so the SKINTONE and FLAW_FD2_BACK pairs, each listed
         * twice, yield single entries, leaving 35 entries from 37 pairs.
         */
        @JvmField
        val skinModelFiles: Map<String, String> = mapOf(
                Pair("MTAIENGINE_MODEL_SKIN_EYEWRINKLE", "EW.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_EYEFINELINE", "EFL.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_NEVUS", "NE.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_SKINTONE", "PSL107.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ACNE_FRONT", "GA.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_SKINTONE", "PSL107.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ROSACEA_NOSE_BACK", "RNS.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ROSACEA_CHEEK_BACK", "RCK.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ROSACEA_FOREHEAD_BACK", "RFH.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ROSACEA_CHIN_BACK", "RCN.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_FLAW_FD2_BACK", "FD2.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_FLAW_FD2_BACK", "FD2.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_FLAW_FFC_BACK", "FFC.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_EYEBAG_SEGMENTER_BACK", "EBS.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_BLACKHEAD_BACK_V3", "BH3.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_TEARTHROUGH_BACK", "TTS.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_FOREHEAD_WRINKLE", "FHW.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_FOREHEAD_FRONT", "FFH.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_CROWSFEET", "CF.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_CROWSFEET_FRONT", "FCF.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_NASOLABIALFOLDS", "NF.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_NASOLABIALFOLDS_FRONT", "FNS.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_WRINKLE_LYH_PORT_FOREHEAD_WRINKLE", "MTEveWrinkle_Forehead.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_WRINKLE_LYH_PORT_CROWSFEET", "MTEveWrinkle_Crowsfeet.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_WRINKLE_LYH_PORT_NASOLABIALFOLDS", "MTEveWrinkle_Nasolabial.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_WRINKLE_LYH_PORT_EYEFRONT", "MTEveWrinkle_EyeFront.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PORES_CHEEKS_BACK", "P.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PORES_BETWEENBROW_BACK", "PBB.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PORES_FOREHEAD_BACK", "PFH.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PORES_CHEEK_FRONT", "PF_C.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PORES_FRONTHEAD_FRONT", "PF_FHBW.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PORES_SEGMENTATION", "pores_seg.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ACNEMARK_BACK", "PAD.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_ACNEMARK_FRONT", "FAD.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PANDAEYE_FINEGRAINED_CLASSIFER_BACK", "PECFG.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PANDAEYE_FRONT", "front_pandaeyes.manis"),
                Pair("MTAIENGINE_MODEL_SKIN_PANDAEYE_CLASSIFER_FRONT", "PEPEC.manis")
            )
    }
}
