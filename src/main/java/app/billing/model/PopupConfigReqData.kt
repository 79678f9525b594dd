/*
 * Request body of the popup query, keyed by app, entrance biz code and popup key.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * 获取弹窗信息-请求参数
 */
data class PopupConfigReqData(
    @SerializedName("app_id")
    val app_id: String,
    @SerializedName("entrance_biz_code")
    val entrance_biz_code: String,
    @SerializedName("popup_key")
    val popup_key: String
){
    /**
     * businessFlag and productId sit outside the constructor, so equals, hashCode, copy and
     * toString ignore them; callers set them after construction.
     */
    @SerializedName("business_flag")
    var businessFlag: String = ""

    /**
     * 下单商品id
     */
    @SerializedName("product_id")
    var productId: String = ""
}
