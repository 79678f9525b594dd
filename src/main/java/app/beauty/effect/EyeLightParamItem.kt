/*
 * Copies the reading into extEyeLightParam alpha for any type code, after the base apply records
 * it.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class EyeLightParamItem(type: Int) : EffectParamItem(type) {
    override fun apply(
        mteeEffectParams: MTEEEffectParams,
        value: Float
    ) {
        super.apply(mteeEffectParams, value)
        mteeEffectParams.extEyeLightParam.alpha.apply {
            currentValue = value
        }
    }
}
