/*
 * Sets longLeg from cur after the base apply and enables it when cur is above 0.001.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class LongLegEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)

        val longLegParams = mteeEffectParams.longLegParams
        // The subject is the constant 17 and type is the branch condition, so the branch runs only
        // when type equals 17.
        when (17) {
            type -> {
                longLegParams.longLeg.currentValue = cur
                longLegParams.longLeg.currentOption = cur > 0.001f
            }
        }
    }
}
