/*
 * Request body for VIP info, serialised under snake_case keys. Ids default to 0, and account_id
 * defaults to an empty string.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class VipInfoReqData (
    @SerializedName("app_id")
    val app_id: Long = 0,
    @SerializedName("commodity_id")
    val commodity_id: Int = 0,
    @SerializedName("account_type")
    val account_type: Int = 0,
    @SerializedName("account_id")
    val account_id: String = ""
)
