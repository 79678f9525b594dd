/*
 * For type 93, drives lip thickness with the full reading and stereo with 45% of it, each enabled
 * only above 0.001.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class DuDuLipParamItem(type: Int) : EffectParamItem(type) {
    override fun apply(
        mteeEffectParams: MTEEEffectParams,
        value: Float
    ) {
        super.apply(mteeEffectParams, value)
        when (type) {
            93 -> mteeEffectParams.duDuLipParams.apply {
                thick.apply {
                    currentValue = value
                    currentOption = value > 0.001f
                }
                stereo.apply {
                    // The threshold tests the scaled value: 1 gives 0.45, but 0.002 gives 0.0009,
                    // leaving stereo off while thick is on.
                    val curValue = 0.45f * value
                    currentValue = curValue
                    currentOption = curValue > 0.001f
                }
            }
        }
    }
}
