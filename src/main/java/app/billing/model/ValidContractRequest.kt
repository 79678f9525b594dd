/*
 * Gson request body for valid contracts: the app, account type and account id come from the
 * constructor. The platform field is a val fixed at 0, so every request built in Kotlin sends
 * platform 0.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ValidContractRequest(
    @SerializedName("app_id")
    val appId: Long = 0,
    @SerializedName("account_type")
    val accountType: Int = 0,
    @SerializedName("account_id")
    val accountId: String = ""
) {
    // Declared outside the constructor, so it is not part of equals/hashCode/toString
    @SerializedName("platform")
    val platform: Int = 0

    /**
     * Output is labelled GetValidContractReqData.
     */
    override fun toString(): String {
        return "GetValidContractReqData(" +
                "app_id=$appId, " +
                "account_type=$accountType, " +
                "account_id=$accountId)"
    }
}
