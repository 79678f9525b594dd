/*
 * Request body for user contracts keyed by app, account type and account id, with platform and
 * google id sent from the body.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class UserContractReqData(
        @SerializedName("app_id") val appId: Long = 0,
        @SerializedName("account_type") val accountType: Int = 0,
        @SerializedName("account_id") val accountId: String = ""){
    /**
     * Mutable, so callers may change platform from 0 before sending, while googleId always stays
     * empty.
     */
    @SerializedName("platform") var platform : Int = 0
    @SerializedName("google_id") val googleId : String = ""

    override fun toString(): String {
        return "UserContractReqData(app_id=$appId, account_type=$accountType, account_id=$accountId)"
    }
}
