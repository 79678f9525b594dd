/*
 * For type 79, copies cur unchanged into renzhongParams alpha after the base apply; other types
 * change nothing more.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class PhiltrumEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            79 -> {
                mteeEffectParams.renzhongParams.alpha.currentValue = cur
            }
        }
    }

}
