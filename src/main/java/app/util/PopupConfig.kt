/*
 * Gson model for how a popup looks, with each JSON key mapped onto the field of the same name. The
 * type field selects the layout. The class has a no-argument constructor, so the initial values
 * stay in place when a key is missing.
 */
package app.util

import com.google.gson.annotations.SerializedName

class PopupConfig {
    @SerializedName("type")
    private val type: String = "fullscreen"
    @SerializedName("source")
    private val source: String = ""
    @SerializedName("popupOkText")
    val popupOkText: String? = null
    @SerializedName("popupOkTextColor")
    val popupOkTextColor: String? = null
    @SerializedName("popupOkBgColor")
    val popupOkBgColor: String? = null
    @SerializedName("popupOtherTextColor")
    val popupOtherTextColor: String? = null
    @SerializedName("popupCloseIcon")
    val popupCloseIcon: String? = null
    @SerializedName("halfSecondTitle")
    val halfSecondTitle: String = ""
    @SerializedName("popupTitleImage")
    val popupTitleImage: String = ""

    /**
     * Exact lower-case comparisons: a type other than these three makes all three checks false.
     */
    fun isFullscreen(): Boolean = "fullscreen" == type
    fun isHalf(): Boolean = "half" == type
    fun isPopup(): Boolean = "popup" == type
}
