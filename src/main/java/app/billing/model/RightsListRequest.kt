/*
 * Gson request body for a rights list, with three identity fields in the constructor and six
 * mutable body fields that start at -1 or an empty string.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class RightsListRequest(
    @SerializedName("app_id")
    val appId: Long = -1L,
    @SerializedName("account_type")
    val accountType: Int = -1,
    @SerializedName("account_id")
    val accountId: String = ""
) {
    /**
     * These body vars are not part of equals, hashCode, copy or this toString, so copy() resets
     * them to their initial values.
     */
    @SerializedName("platform")
    var platform: Int = -1
    @SerializedName("type")
    var type: Int = -1
    @SerializedName("merchant")
    var merchant: String = ""
    @SerializedName("category")
    var category: String = ""
    @SerializedName("page")
    var page: Int = -1
    @SerializedName("count")
    var count: Int = -1

    override fun toString(): String {
        return "RightsListReqData(" +
                "app_id=$appId, " +
                "account_type=$accountType, " +
                "account_id=$accountId)"
    }
}
