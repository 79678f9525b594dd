/*
 * Request body pairing an app id with the redeem code to apply; toString includes both values.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class UseRedeemCodeReqData(
        @SerializedName("app_id") val appId: Long,
        @SerializedName("redeem_code") val redeemCode: String) {

    override fun toString(): String {
        return "UseRedeemCodeReqData(app_id=$appId, redeem_code=$redeemCode)"
    }
}
