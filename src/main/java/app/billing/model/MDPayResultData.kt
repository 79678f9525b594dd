/*
 * Gson reply holding a transaction type code and a transaction id string.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class MDPayResultData(@SerializedName("transaction_type")
                           var transaction_type: Int,
                           @SerializedName("transaction_id")
                           var transaction_id: String)
