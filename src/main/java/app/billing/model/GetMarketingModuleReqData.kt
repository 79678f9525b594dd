/*
 * Request body for a marketing module lookup; Gson maps each property to the snake_case key in its
 * SerializedName annotation, and all four fields must be given.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class GetMarketingModuleReqData(
    @SerializedName("entrance_biz_code")
    val entranceBizCode: String,
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("vip_group")
    val vipGroup: String,
    @SerializedName("appoint_vip_type")
    val appointVipType: Int,
)
