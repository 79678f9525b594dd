/*
 * Gson-mapped response of the popup query: show_popup says whether to show the popup, and
 * popup_config holds its texts, background picture URL and banner list. PopupConfig and Banner
 * nest inside it, so one JSON object deserializes into the whole tree.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * 获取弹窗信息Data
 */
data class PopupConfigData(
    @SerializedName("show_popup")
    val show_popup: Boolean,
    @SerializedName("popup_config")
    val popup_config: PopupConfig
) {
    /**
     * Every parameter has a default, so Kotlin gives this class a no-arg constructor, and keys
     * missing from the JSON keep an empty string or empty list.
     */
    data class PopupConfig(
        @SerializedName("popup_key")
        val popup_key: String = "",
        @SerializedName("main_text")
        val main_text: String = "",
        @SerializedName("sub_text")
        val sub_text: String = "",
        @SerializedName("btn_text")
        val btn_text: String = "",
        @SerializedName("background_pic_url")
        val background_pic_url: String = "",
        @SerializedName("banners")
        val banners: List<Banner> = emptyList()
    ) {
        /**
         * One entry of banners; none of its parameters has a default, so each value is expected
         * from the JSON object.
         */
        data class Banner(
            @SerializedName("material_type")
            val material_type: Int,
            @SerializedName("promote_material_id")
            val promote_material_id: Long,
            @SerializedName("file_url")
            val file_url: String,
            @SerializedName("cover_url")
            val cover_url: String,
            @SerializedName("skip_url")
            val skip_url: String,
            @SerializedName("banner_title")
            val banner_title: String,
            @SerializedName("tab_button_text")
            val tab_button_text: String
        )
    }
}
