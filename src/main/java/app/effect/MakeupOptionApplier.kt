/*
 * Singleton callback that fills the male makeup option object passed in by the engine with a fixed
 * share for each makeup part and two switches; a null option is ignored.
 * EffectProcessor.applyOptionDefaults registers it through setConfig.
 */
package app.effect

import app.ar.callback.MaleMakeupCallback
import com.renvozo.mtee.option.MTEEMaleMakeupOption

object MakeupOptionApplier : MaleMakeupCallback {
    override fun onMaleMakeup(option: MTEEMaleMakeupOption?) {
        option?.apply {

            // 男性底妆占比  [0.0~1.0]
            attMakeup = 1.0f
            // Every share here is a constant inside the commented 0.0~1.0 range. None is taken
            // from user settings, and parts set to 1.0 keep their full share.
            attBlusher = 0.4f
            attContour = 1.0f
            attFoundation = 1.0f

            // 眼影占比  [0.0~1.0]
            attEyeShadow = 0.4f
            // 眼线占比  [0.0~1.0]
            attEyeLiner = 0.4f
            //眼睫毛占比  [0.0~1.0]
            attEyeLash = 0.4f

            // 眉毛占比  [0.0~1.0]
            attEyeBrow = 0.4f
            // 男性眼睑占比  [0.0~1.0]
            attEyeLid = 1.0f

            // 眼瞳占比
            attEyePupil = 0.4f

            // 唇妆占比  [0.0~1.0]
            attLipstick = 0.4f

            // 发色占比  [0.0~1.0]
            attHair = 1.0f

            // 美眼灯占比  [0.0~1.0]
            attExtEyeLight = 1.0f

            // 光效占比  [0.0~1.0]
            attLightEffect = 1.0f
            // 不禁用美妆
            disableMakeup = false

            // 痣占比
            attMole = 0.4f

            // Both switches are set on every call, along with the shares above.
            enableAttenuation = true

            enableOnlyCustomPart = true
        }
    }
}
