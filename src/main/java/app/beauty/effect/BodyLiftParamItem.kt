/*
 * Maps one body-shaping reading onto a single bodyliftParams field chosen by type, after the base
 * apply records it. Only currentValue is written, never currentOption, and waist, slim and
 * lengthen are scaled down while the rest pass through.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class BodyLiftParamItem(type: Int) : EffectParamItem(type) {
    override fun apply(
        mteeEffectParams: MTEEEffectParams,
        value: Float
    ) {
        super.apply(mteeEffectParams, value)
        when (type) {
            30 -> mteeEffectParams.bodyliftParams.armSlimDegree.apply {
                currentValue = value
            }
            31 -> mteeEffectParams.bodyliftParams.waistSlimDegree.apply {
                currentValue = 0.8f * value
            }
            32 -> mteeEffectParams.bodyliftParams.slimDegree.apply {
                currentValue = 0.8f * value
            }
            33 -> mteeEffectParams.bodyliftParams.headShrinkDegree.apply {
                currentValue = value
            }
            34 -> mteeEffectParams.bodyliftParams.lengthenDegree.apply {
                // Combined factor 0.48: a reading of 1 gives 0.48 and 0.5 gives 0.24. Waist and
                // slim above use 0.8, so 1 gives 0.8.
                currentValue = value * 0.8f * 0.6f
            }
            35 -> mteeEffectParams.bodyliftParams.legSlimDegree.apply {
                currentValue = value
            }
            36 -> mteeEffectParams.bodyliftParams.chestEnlargeDegree.apply {
                currentValue = value
            }
            37 -> mteeEffectParams.bodyliftParams.hipSlimDegree.apply {
                currentValue = value
            }
        }
    }
}
