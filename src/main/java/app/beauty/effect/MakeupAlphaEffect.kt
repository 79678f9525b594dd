/*
 * Sets the alpha of one makeup parameter group per type code, covering 1180 to 1189 plus 1197 and
 * 1198. It copies cur into that group's alpha after the base apply.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class MakeupAlphaEffect(type: Int) : EffectParamItem(type) {
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        // Each code maps to exactly one group, with no scaling and no option flag, so cur 0.4
        // becomes alpha 0.4. Codes 1197 and 1198 sit outside the consecutive run and write
        // makeupParams and moleParam.
        when (type) {
            1180 -> mteeEffectParams.blusherParams.alpha.currentValue = cur
            1181 -> mteeEffectParams.eyePupilParams.alpha.currentValue = cur
            1182 -> mteeEffectParams.eyeShadowParams.alpha.currentValue = cur
            1183 -> mteeEffectParams.eyeLashParams.alpha.currentValue = cur
            1184 -> mteeEffectParams.eyeLinerParams.alpha.currentValue = cur
            1185 -> mteeEffectParams.eyeBrowParams.alpha.currentValue = cur
            1186 -> mteeEffectParams.lipstickParams.alpha.currentValue = cur
            1187 -> mteeEffectParams.foundationParams.alpha.currentValue = cur
            1188 -> mteeEffectParams.eyeLidParams.alpha.currentValue = cur
            1189 -> mteeEffectParams.contourParams.alpha.currentValue = cur
            1197 -> mteeEffectParams.makeupParams.alpha.currentValue = cur
            1198 -> mteeEffectParams.moleParam.alpha.currentValue = cur
        }
    }
}
