/*
 * Concrete BeautyConfig with fixed values: eye enlarge 0.5, face slim 0.5, jaw 0.5, chin 0.4,
 * blusher 0.35 and face shape 0.8, plus relative plist path strings for the filter, nose, makeup,
 * skin, dimple, catch-eye and face-shape resources. Everything else is inherited from the base
 * defaults, including the model and manufacturer factors.
 */
package app.beauty.config

class DefaultBeautyConfig : BeautyConfig() {

    override fun getFilterPlistPath(): String = "selfie/filter/FakeOriginal/OR0001S/filterConfig.plist"

    override fun getEyeEnlargeLevel() = 0.5f

    override fun getFaceSlimLevel() = 0.5f


    override fun getJawLevel(): Float = 0.5f
    override fun getChinLevel(): Float = 0.4f

    override fun getBlusherLevel(): Float = 0.35f

    override fun getNosePlistPath(): String = "selfie/3d_nose/3DFaceLift/configurationZhiBi.plist"

    override fun getMakeupPlistPath(): String = "selfie/filter/FakeOriginal/OR0001S/makeup/configuration.plist"

    override fun getSkinPlistPath(): String =
        "selfie/anatta/SkinCorrect/Disguised/configuration_beauty_filter_Disguised_Preview.plist"

    override fun getFaceShapeLevel(): Float = 0.8f

    override fun getDimplePlistPath(): String = "selfie/dimples/ar/configuration.plist"

    override fun getCatchEyePlistPath(): String = "selfie/catch_eye/catch_eye_01/ar/configuration.plist"

    override fun getFaceShapePlistPath(): String = "selfie/beauty/face_shape_abtest/configuration_968.plist"
}
