/*
 * Turns a numeric effect type into the EffectParamItem subclass whose apply knows which
 * MTEEEffectParams fields that type writes. Callers then call apply on the returned item with a
 * slider value.
 */
package app.beauty.effect

/**
 * 特效工场
 */
object EffectFactory {
    fun create(type: Int): EffectParamItem {
        // Each call builds a new item. Codes are grouped by class, not sorted. Several classes
        // cover many codes because their own apply switches on type a second time. Any code not
        // listed, such as 1, gets a plain EffectParamItem.
        return when (type) {

            20, 39, 63, 64, 65, 24, 3, 8, 45, 43, 47, 42, 40, 44, 41, 46, 67, 9, 72, 73, 70, 69, 68, 75, 74, 21, 22, 62, 6, 5, 7, 2000, 14, 23, 12, 4, 50, 97
            -> FaceliftEffect(type)

            38, 1190, 1191, 1192, 1193 -> FilterEffect(type)
            1180, 1181, 1182, 1183, 1184, 1185, 1186, 1187, 1188, 1189, 1197, 1198 -> MakeupAlphaEffect(
                type
            )

            30, 31, 33, 35, 36, 37, 32, 34 -> BodyLiftParamItem(
                type
            )

            10, 51, 52, 27, 28, 11, 13, 16, 19, 25, 1200, 60, 88, 87, 90, 92, 89, 91 -> BeautyParamItem(
                type
            )

            1178, 1177, 1176, 1179, 1000, 48, 49 -> BeautyParamItem(type)
            53, 54, 55, 1194 -> Light3DEffect(type)
            7600 -> DimpleParamItem(type)
            85, 8100, 94 -> FaceLift3DParamItem(type)
            1195 -> NoopParamItem(type)
            1196 -> NoneEffect(type)
            5700 -> EyeLightParamItem(type)
            18 -> AegyoEffect(type)
            17 -> LongLegEffect(type)
            15, 78 -> HeadFaceliftEffect(type)
            29 -> HeadScaleEffect(type)
            99 -> BeautyParamItem(type)
            86 -> BeautyParamItem(type)

            95 -> FaceLift3DParamItem(type)
            79 -> PhiltrumEffect(type)
            93 -> DuDuLipParamItem(type)
            96, 98 -> JawlineEffect(type)
            else -> EffectParamItem(type)
        }
    }
}
