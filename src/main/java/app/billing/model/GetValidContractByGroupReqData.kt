/*
 * Request body naming an app, a VIP group and an account. Two extra mutable fields, platform and
 * googleId, are sent with it but play no part in equality, hashing or printing.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

//根据权益组查询用户的有效合约
class GetValidContractByGroupReqData(@SerializedName("app_id")val appId: Long,
                                     @SerializedName("vip_group")val vipGroup: String,
                                     @SerializedName("account_type")val accountType: Int,
                                     @SerializedName("account_id")val accountId: String){
    /**
     * Defaults to 1 and can be reassigned before sending. As a body property with SerializedName,
     * Gson writes it alongside the constructor fields.
     */
    @SerializedName("platform")var platform: Int = 1
    @SerializedName("google_id")var googleId: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetValidContractByGroupReqData) return false

        if (appId != other.appId) return false
        if (vipGroup != other.vipGroup) return false
        if (accountType != other.accountType) return false
        // Requests that differ only in platform or googleId compare equal.
        if (accountId != other.accountId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + vipGroup.hashCode()
        result = 31 * result + accountType
        result = 31 * result + accountId.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetValidContractByGroupReqData(app_id=$appId, vip_group=$vipGroup, account_type=$accountType, account_id=$accountId)"
    }


}
