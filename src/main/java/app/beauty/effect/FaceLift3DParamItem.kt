/*
 * Routes one reading to one of four facelift3DParams fills by type code, setting both the option
 * and the value; other codes only get the recorded reading.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class FaceLift3DParamItem(type: Int) : EffectParamItem(type) {
    override fun apply(
        mteeEffectParams: MTEEEffectParams,
        value: Float
    ) {
        super.apply(mteeEffectParams, value)
        when (type) {
            85 -> mteeEffectParams.facelift3DParams.apply {
                foreheadFill.apply {
                    // Enabled only above 0.001, so a reading of 0 switches the fill off while its
                    // value still becomes 0; every branch follows this rule.
                    currentOption = value > 0.001f
                    currentValue = value
                }
            }
            8100 -> mteeEffectParams.facelift3DParams.apply {
                noseFill.apply {
                    currentOption = value > 0.001f
                    currentValue = value
                }
            }
            94 -> mteeEffectParams.facelift3DParams.apply {
                plumpCheeks.apply {
                    currentOption = value > 0.001f
                    currentValue = value
                }
            }
            95 -> mteeEffectParams.facelift3DParams.apply {
                convexMouth.apply {
                    currentOption = value > 0.001f
                    currentValue = value
                }
            }
        }
    }
}
