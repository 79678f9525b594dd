/*
 * Request body with an app id and a purchase tokens string, serialized by Gson under snake_case
 * keys.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class GetTransactionIdReqData(@SerializedName("app_id")private var appId: Long,
                              @SerializedName("purchase_tokens")private var purchaseTokens: String){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTransactionIdReqData) return false

        if (appId != other.appId) return false
        if (purchaseTokens != other.purchaseTokens) return false

        return true
    }

    override fun hashCode(): Int {
        // Long.hashCode folds the high and low 32 bits together, so appId=5 hashes to 5 and the
        // result becomes 31*5 plus the token hash.
        var result = appId.hashCode()
        result = 31 * result + purchaseTokens.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetTransactionIdReqData(app_id=$appId, purchase_tokens=$purchaseTokens)"
    }

}
