/*
 * Base item: a fixed type code plus the last reading apply received.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

open class EffectParamItem(val type: Int) {
    var value: Float = 0f

    open fun apply(mteeEffectParams: MTEEEffectParams, value: Float) {
        this.value = value
    }
}
