/*
 * Writes the reading straight into extDimpleParam alpha whatever the type code, after the base
 * apply records it.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class DimpleParamItem(type: Int) : EffectParamItem(type) {
    override fun apply(
        mteeEffectParams: MTEEEffectParams,
        value: Float
    ) {
        super.apply(mteeEffectParams, value)
        mteeEffectParams.extDimpleParam.alpha.apply {
            currentValue = value
        }
    }
}
