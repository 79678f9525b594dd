/*
 * Request body for the entrance VIP lookup; account_type is sent as a string here, though the
 * response returns it as a number.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class VipInfoByEntranceReqData(
  @SerializedName("app_id") val appId: String,
  @SerializedName("account_type") val accountType: String,
  @SerializedName("account_id") val accountId: String,
  @SerializedName("entrance_biz_code") val entranceBizCode: String
)
