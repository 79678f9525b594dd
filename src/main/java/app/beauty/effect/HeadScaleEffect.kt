/*
 * For type 29 only, copies cur into headParams.headScale after the base apply. Its option turns on
 * when cur exceeds 0.001, so 0 switches it off.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class HeadScaleEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            29 -> {
                mteeEffectParams.headParams.headScale.currentValue = cur
                mteeEffectParams.headParams.headScale.currentOption = cur > 0.001f
            }
        }
    }
}
