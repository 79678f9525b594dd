/*
 * Request body that looks up products by app id and entrance biz code, with platform fixed at -1.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class EntranceProductByBizCodeReqData(@SerializedName("app_id") val appId: Long, @SerializedName("entrance_biz_code")val entranceBizCode: String){
    @SerializedName("platform")  val platform = -1
    /**
     * These two are mutable, so callers may set them before sending; otherwise 0 and an empty
     * group are sent.
     */
    @SerializedName("business_flag")  var businessFlag = 0
    @SerializedName("vip_group")  var vipGroup = ""

    override fun toString(): String {
        return "EntranceProductByBizCodeReqData(app_id=$appId, entrance_biz_code=$entranceBizCode)"
    }
}
