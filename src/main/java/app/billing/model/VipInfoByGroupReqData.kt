/*
 * Request body for reading VIP info by group for one account.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * 获取vip信息请求参数
 */
data class VipInfoByGroupReqData(
    @SerializedName("app_id")
    val app_id: Long,
    @SerializedName("vip_group")
    val vip_group: String,
    @SerializedName("account_type")
    val account_type: Int,
    @SerializedName("account_id")
    val account_id: String
) {
    /**
     * The JSON key stays camelCase, unlike the other keys; as a body property it is left out of
     * equals and copy and must be set after construction.
     */
    @SerializedName("bizCode")
    var bizCode: String = ""

    /**
     * Sent as 1 unless a caller changes it.
     */
    @SerializedName("platform")
    var platform: Int = 1

    //商品id
    @SerializedName("google_id")
    var googleId: String = ""
}
