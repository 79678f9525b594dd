/*
 * Writes the filter group of MTEEEffectParams for types 38 and 1190 to 1193, after the base apply.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class FilterEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        when (type) {
            1192 -> mteeEffectParams.filterParams.defocusAlpha.currentValue = cur
            38 -> {
                // One slider drives two fields in fixed proportion. cur 1 gives saturation -0.3
                // and ambiance 0.7, while cur 0.5 gives -0.15 and 0.35.
                mteeEffectParams.filterParams.saturationAlpha.currentValue = cur * -0.3f
                mteeEffectParams.filterParams.ambianceAlpha.currentValue = cur * 0.7f
            }

            1190 -> mteeEffectParams.filterParams.darkCornerOption.currentValue =
                cur > 0.5f // 0:off 1:on
            1191 -> mteeEffectParams.filterParams.blurAlongOption.currentValue =
                cur > 0.5f // 0:off 1:on
            1193 -> mteeEffectParams.filterParams.filterAlpha.currentValue = cur
        }
    }
}
