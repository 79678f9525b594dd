/*
 * Routes one slider value to a single face-reshaping field of faceliftParams, chosen by the item's
 * type code, after the base apply has run. Most codes copy cur into currentValue without scaling.
 * The eyebrow codes 68, 70, 72 and 73 and code 97 also switch the field's currentOption on when
 * cur is above 0.001. A code this class does not list leaves every field alone. EffectFactory
 * builds this class for exactly the codes handled here.
 */
package app.beauty.effect

import com.renvozo.mtee.params.MTEEEffectParams

class FaceliftEffect(type: Int) : EffectParamItem(type) {
    /**
     * cur is neither clamped nor rescaled anywhere in this method, so the range a field receives
     * is whatever the caller supplies.
     */
    override fun apply(mteeEffectParams: MTEEEffectParams, cur: Float) {
        super.apply(mteeEffectParams, cur)
        // The when matches on the type handed to the EffectParamItem constructor. The first
        // matching branch runs and the rest are skipped.
        when (type) {
            50 -> mteeEffectParams.faceliftParams.eyeSlender.currentValue = cur
            5 -> mteeEffectParams.faceliftParams.eyeTrans.currentValue = cur
            7 -> mteeEffectParams.faceliftParams.eyeDistance.currentValue = cur
            4 -> mteeEffectParams.faceliftParams.faceSmaller.currentValue = cur
            6 -> mteeEffectParams.faceliftParams.jawTrans.currentValue = cur
            9 -> mteeEffectParams.faceliftParams.mouthTrans.currentValue = cur
            62 -> mteeEffectParams.faceliftParams.noseLonger.currentValue = cur
            24 -> mteeEffectParams.faceliftParams.mouthBreadth.currentValue = cur
            23 -> mteeEffectParams.faceliftParams.mouthBreadth.currentValue = cur
            65 -> mteeEffectParams.faceliftParams.eyeTilt.currentValue = cur
            21 -> mteeEffectParams.faceliftParams.upperLip.currentValue = cur
            22 -> mteeEffectParams.faceliftParams.lowerLip.currentValue = cur
            63 -> mteeEffectParams.faceliftParams.eyeHeight.currentValue = cur
            64 -> mteeEffectParams.faceliftParams.eyeWidth.currentValue = cur
            3 -> mteeEffectParams.faceliftParams.faceWhittle.currentValue = cur
            67 -> mteeEffectParams.faceliftParams.mandible.currentValue = cur
            39 -> mteeEffectParams.faceliftParams.faceTemple.currentValue = cur
            20 -> mteeEffectParams.faceliftParams.faceNarrow.currentValue = cur
            8 -> mteeEffectParams.faceliftParams.scaleAlaNasi.currentValue = cur
            70 -> {
                mteeEffectParams.faceliftParams.eyebrowsDistance.currentValue = cur
                // The option follows a 0.001 threshold. cur 0 or 0.0005 gives false, 0.002 gives
                // true, and any negative cur gives false. A slider at or near zero therefore turns
                // the option off while currentValue still receives the value.
                mteeEffectParams.faceliftParams.eyebrowsDistance.currentOption = cur > 0.001f
            }

            69 -> mteeEffectParams.faceliftParams.eyebrowsTilt.currentValue = cur
            68 -> {
                mteeEffectParams.faceliftParams.eyebrowsHeight.currentValue = cur
                // Same threshold as eyebrowsDistance: cur 0.3 turns eyebrowsHeight on, and cur 0
                // turns it off.
                mteeEffectParams.faceliftParams.eyebrowsHeight.currentOption = cur > 0.001f
            }

            72 -> {
                mteeEffectParams.faceliftParams.eyebrowsSize.currentValue = cur
                mteeEffectParams.faceliftParams.eyebrowsSize.currentOption = cur > 0.001f
            }

            73 -> {
                mteeEffectParams.faceliftParams.eyebrowsRidge.currentValue = cur
                mteeEffectParams.faceliftParams.eyebrowsRidge.currentOption = cur > 0.001f
            }

            74 -> mteeEffectParams.faceliftParams.squareJaw.currentValue = cur
            75 -> mteeEffectParams.faceliftParams.lipHeight.currentValue = cur
            14 -> mteeEffectParams.faceliftParams.noseLonger.currentValue = cur
            12 -> mteeEffectParams.faceliftParams.eyeCorner.currentValue = cur
            45 -> mteeEffectParams.faceliftParams.nasalTip.currentValue = cur
            47 -> mteeEffectParams.faceliftParams.nasalRoot.currentValue = cur
            46 -> mteeEffectParams.faceliftParams.comicMouthShapeM.currentValue = cur
            44 -> mteeEffectParams.faceliftParams.smilingEyes.currentValue = cur
            43 -> mteeEffectParams.faceliftParams.eyelid.currentValue = cur
            42 -> mteeEffectParams.faceliftParams.innerCanthusAdj.currentValue = cur
            41 -> mteeEffectParams.faceliftParams.philtrumWarp.currentValue = cur
            40 -> mteeEffectParams.faceliftParams.cheekBone.currentValue = cur
            2000 -> mteeEffectParams.faceliftParams.faceTrans.currentValue = cur
            97 -> {
                // The 0.001 threshold applies here as well. Here the option is written before the
                // value: cur 0.5 enables faceFold with value 0.5, and cur 0 disables it with value
                // 0.
                mteeEffectParams.faceliftParams.faceFold.currentOption = cur > 0.001f
                mteeEffectParams.faceliftParams.faceFold.currentValue = cur
            }
        }
    }
}
