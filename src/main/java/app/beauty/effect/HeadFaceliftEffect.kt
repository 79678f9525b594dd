/*
 * Sets the forehead or fluffy-hair field of headFaceliftParams from cur for types 15 and 78, after
 * the base apply.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class HeadFaceliftEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            15 -> {
                // The forehead value is centred on 0.5. cur 0.8 gives 0.3 and cur 0.2 gives -0.3.
                // Only exactly 0.5 turns the option off.
                mteeEffectParams.headFaceliftParams.faceForehead.currentValue = cur - 0.5f
                mteeEffectParams.headFaceliftParams.faceForehead.currentOption = cur != 0.5f
            }

            78 -> {
                mteeEffectParams.headFaceliftParams.fluffyHair.currentValue = cur
                mteeEffectParams.headFaceliftParams.fluffyHair.currentOption = cur > 0.001f
            }
        }
    }
}
