/*
 * Gson response model for a marketing module. It wraps one optional MarketingInfo, which holds
 * five named positions that all share the TopBannerPosition shape. Each position carries titles,
 * icons, a switch, a height and an optional list of material entries. Nullable fields stay null
 * when their key is missing, while non-null fields fall back to empty strings or zero.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class GetMarketingModule (
    @SerializedName("marketing_info")
    val marketing_info: MarketingInfo ? = null
) {
    /**
     * All five positions use the same TopBannerPosition type, so callers read each of them the
     * same way, and a missing one is null.
     */
    data class MarketingInfo(
        @SerializedName("top_banner_position")
        val top_banner_position: TopBannerPosition? = null,
        @SerializedName("vip_right_position")
        val vip_right_position: TopBannerPosition? = null,
        @SerializedName("left_right_picture")
        val left_right_picture: TopBannerPosition? = null,
        @SerializedName("top_navigation")
        val top_navigation: TopBannerPosition? = null,
        @SerializedName("horizontal_banner_position")
        val horizontal_banner_position: TopBannerPosition? = null
    )

    data class TopBannerPosition(
        @SerializedName("position_title")
        val position_title: String = "",
        @SerializedName("title_icon_url")
        val title_icon_url: String = "",
        @SerializedName("banner_nav_switch")
        val banner_nav_switch: Int = 0 ,
        @SerializedName("promote_material_height")
        val promote_material_height: String = "",
        @SerializedName("material_list")
        val material_list: List<ListData> ? = null,
        @SerializedName("front_picture_url")
        val front_picture_url: String = "",
        @SerializedName("banner_title")
        val banner_title: String = "",
        @SerializedName("jumping_url")
        val jumping_url: String = ""
    ) {
        /**
         * Nested type distinct from ProductListData.ListData; front_picture_url and banner_title
         * appear both here and on the enclosing position.
         */
        data class ListData(
            @SerializedName("material_type")
            val material_type : Int = 0,
            @SerializedName("promote_material_id")
            val promote_material_id: Long = 0,
            @SerializedName("cover_url")
            val cover_url: String = "",
            @SerializedName("file_url")
            val file_url: String = "",
            @SerializedName("skip_url")
            val skip_url: String = "",
            @SerializedName("tab_button_text")
            val tab_button_text: String = "",
            @SerializedName("front_picture_url")
            val front_picture_url: String = "",
            @SerializedName("banner_title")
            val banner_title: String = ""
        )

    }
}
