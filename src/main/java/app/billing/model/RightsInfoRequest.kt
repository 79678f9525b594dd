/*
 * Gson request body that sends four string identifiers under snake_case keys. None of them has a
 * default, so every caller must supply all four.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class RightsInfoRequest(
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("account_type")
    val accountType: String,
    @SerializedName("account_id")
    val accountId: String,
    @SerializedName("commodity_id")
    val commodityId: String
) {
    /**
     * Output is labelled RightsInfoReqData.
     */
    override fun toString(): String {
        return "RightsInfoReqData(" +
                "app_id=$appId, " +
                "account_type=$accountType, " +
                "account_id=$accountId, " +
                "commodity_id=$commodityId)"
    }
}
