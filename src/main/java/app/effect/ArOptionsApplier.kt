/*
 * Singleton callback that sets a fixed list of switches on the options object the engine passes
 * in, and leaves a null object untouched. EffectProcessor.applyOptionDefaults registers it through
 * setOverlay, so these values are written each time the controller invokes the callback.
 */
package app.effect

import app.ar.callback.OptionParamsCallback
import com.renvozo.mtee.option.MTEEOptionParams

object ArOptionsApplier : OptionParamsCallback {
    override fun onOptionParams(options: MTEEOptionParams?) {
        options?.apply {
            enableBodyliftReplace = true
            enableComplexConfigAR = true
            enableFaceliftReplace = true
            enableMakeupReplace = false
            // The effect is reset when a face disappears, but not when one appears (set further
            // down) or when recording starts.
            enableResetEffectWithFaceDisappears = true
            enableResetEffectWithStartRecord = false
            enableResetBgmWithStartRecord = false
            enableFilterMouthMask = true

            // Every disable flag in this block is false, including disableBodylift and
            // disableComplexPartAlpha further down.
            disableAREffect = false
            disableBeautyEffect = false
            disableFilterEffect = false
            enableMeimoji = true
            enableFilterAfterAR = false
            enableMakeupAlphaForFaceId = true
            enableFaceliftRepair = false
            enableBackgroundRepair = false
            enableOnlyCustomPartAlpha = true
            enableMutexBodyAndBodylift = true
            disableBodylift = false
            enableMemoryDetect = false
            enableHeadScaleAdaptive = true
            enableHeadScaleGradualChange = false
            enableForceSkinMask = false
            enableConfigCompleteness = false
            enableKeepParams = false
            enableResetEffectWithFaceAppears = false
            enableForceUseDefaultValue = false
            enableForceMakeupBeforeFacelift = false
            disableComplexPartAlpha = false
            enableDl3DForce3DFA = false
            enableDebugDraw = false
        }
    }
}
