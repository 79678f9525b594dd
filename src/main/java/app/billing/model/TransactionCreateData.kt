package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * {
 *     "transaction_type": 0,
 *     "transaction_id": "",
 *     "financial_content":"",
 *     "pay_mode":2
 * }
 *
 */
data class TransactionCreateData(@SerializedName("transaction_type")
                                 var transaction_type: Int = 0,
                                 @SerializedName("transaction_id")
                                 var transaction_id: String = "",
                                 @SerializedName("financial_content")
                                 var financial_content: String = "",
                                 @SerializedName("pay_mode")
                                 var pay_mode: Int = 0)
