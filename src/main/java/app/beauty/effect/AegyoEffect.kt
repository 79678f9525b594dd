/*
 * Copies cur unchanged into aegyoSalParams alpha for type 18, after the base apply; other types
 * add nothing more.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class AegyoEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            18 -> mteeEffectParams.aegyoSalParams.alpha.currentValue = cur
        }
    }
}
