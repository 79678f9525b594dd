/*
 * Handles two jawline types on top of the base apply. It copies cur into the reshape and beauty
 * parameter groups and enables each field when cur exceeds 0.001.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class JawlineEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            96 -> {
                mteeEffectParams.reshapeBeautyParams.contourSmoothDegree.currentValue = cur
                mteeEffectParams.reshapeBeautyParams.contourSmoothDegree.currentOption = cur > 0.001f
            }

            // Type 98 drives two fields from one value: jawlineRetouchDegree in
            // reshapeBeautyParams and jawlineShadowDegree in beautyParams. Both switch on or off
            // together.
            98 -> {
                mteeEffectParams.reshapeBeautyParams.jawlineRetouchDegree.currentValue = cur
                mteeEffectParams.reshapeBeautyParams.jawlineRetouchDegree.currentOption =
                    cur > 0.001f

                mteeEffectParams.beautyParams.jawlineShadowDegree.currentValue = cur
                mteeEffectParams.beautyParams.jawlineShadowDegree.currentOption = cur > 0.001f
            }
        }
    }

}
