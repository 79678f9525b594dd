/*
 * Payment response Gson fills with a transaction id, a data string and an order id, where only the
 * order id is nullable.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class PayInfoData(
        @SerializedName("transactionId") val transactionId: String = "",
        @SerializedName("data") val data: String = "",
        @SerializedName("orderId") val orderId: String? = "")
