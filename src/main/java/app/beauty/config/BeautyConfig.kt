/*
 * Abstract set of beauty-effect settings. Subclasses must supply the eye-enlarge, face-slim, jaw,
 * chin, blusher and face-shape levels and most plist paths. The remaining open levels default to
 * 0, the default level defaults to 0.5, the rotation offset to -1 and the extra config path to an
 * empty string. Two device factors are also worked out here, one from the phone model string and
 * one from Build.MANUFACTURER.
 */
package app.beauty.config

import android.os.Build

abstract class BeautyConfig {

    open fun getFaceTrackingRequired(): Boolean = false

    open fun getDefaultLevel(): Float = 0.5f

    abstract fun getEyeEnlargeLevel(): Float

    abstract fun getFaceSlimLevel(): Float

    abstract fun getJawLevel(): Float
    abstract fun getChinLevel(): Float

    open fun getAdvancedModeOnly(): Boolean = false

    open fun getDimpleLevel(): Float = 0f

    open fun getLipLevel(): Float = 0f

    open fun getNoseSlimLevel(): Float = 0f

    open fun getMakeupLevel(): Float = 0f

    abstract fun getBlusherLevel(): Float

    open fun getSharpenLevel(): Float = 0f

    open fun getEyeBrightenLevel(): Float = 0f

    open fun getWhitenLevel(): Float = 0f

    open fun getSkinToneLevel(): Float = 0f

    open fun getSkinSmoothLevel(): Float = 0f

    open fun getRotationOffset(): Float = -1f

    abstract fun getFaceShapeLevel(): Float


    abstract fun getFaceShapePlistPath(): String

    abstract fun getFilterPlistPath(): String

    abstract fun getDimplePlistPath(): String

    abstract fun getNosePlistPath(): String

    abstract fun getMakeupPlistPath(): String

    open fun getExtraConfigPath(): String = ""

    abstract fun getSkinPlistPath(): String

    abstract fun getCatchEyePlistPath(): String


    /**
     * Starts at 0.6. It drops to 0.4 for any of the eight listed JEF/JER model strings and to 0.5
     * for any of the four listed PB model strings. Matching uses Kotlin ==, so it is exact and
     * case-sensitive, and any other model keeps 0.6.
     */
    open fun getModelBeautyFactor() : Float {
        val model = app.image.util.DeviceUtils2.getModel()
        var modelFactor = 0.6f
        if ("JEF-AN00" == model || "JEF-AN20" == model || "JEF-TN00" == model || "JEF-TN20" == model
            || "JER-AN10" == model || "JER-AN20" == model || "JER-TN10" == model || "JER-TN20" == model) {
            modelFactor = 0.4f
        } else if ("PBEM00" == model || "PBET00" == model || "PBDM00" == model || "PBDT00" == model) {
            modelFactor = 0.5f
        }
        return modelFactor
    }

    /**
     * The manufacturer is compared ignoring case with the single literal, so "huawei" also gives
     * 0.5. Every other manufacturer gives 0.7.
     */
    open fun getManufacturerFactor(): Float = if (Build.MANUFACTURER.equals("HUAWEI", true)) 0.5f else 0.7f
}
