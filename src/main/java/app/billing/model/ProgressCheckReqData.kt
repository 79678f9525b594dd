/*
 * Request body pairing a transaction id with an optional transaction type, compared and hashed by
 * value.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * May be null; Gson's default configuration omits null fields, so the key is then absent from the
 * JSON.
 */
class ProgressCheckReqData(@SerializedName("transaction_type")val transactionType: Int?,
                           @SerializedName("transaction_id")val transactionId: String){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressCheckReqData) return false

        if (transactionType != other.transactionType) return false
        if (transactionId != other.transactionId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null type contributes 0 before the id hash is mixed in.
        var result = transactionType?.hashCode() ?: 0
        result = 31 * result + transactionId.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProgressCheckReqData(transaction_type=$transactionType, transaction_id=$transactionId)"
    }

}
