/*
 * Maps a 0-1 slider onto the bounds of ext3DLightParam fields for types 53 and 54, after the base
 * apply.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class Light3DEffect(type: Int) : EffectParamItem(type) {
    /**
     * 取值范围统一为 0-1
     */
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            53 -> {
                mteeEffectParams.ext3DLightParam.brightness.let {
                    // Linear interpolation: with minValue 0, maxValue 2 and cur 0.25, the result
                    // is 0.5. Nothing clamps cur, so 1.2 lands past maxValue.
                    it.currentValue = it.minValue + (it.maxValue - it.minValue) * cur
                }
            }

            54 -> {
                mteeEffectParams.ext3DLightParam.soft.let {
                    it.currentValue = it.minValue + (it.maxValue - it.minValue) * cur
                }
            }
        }
    }
}
