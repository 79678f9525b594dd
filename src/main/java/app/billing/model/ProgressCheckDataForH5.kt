/*
 * Same progress check result as ProgressCheckData, with the same JSON keys, except that the
 * transaction id is held as a String.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 * A JSON string id fits the String field here, while ProgressCheckData expects a number.
 */
data class ProgressCheckDataForH5(
    /**
     * 交易类型
     */
    @SerializedName("transaction_type")
    val transactionType: Int = 0,
    /**
     * 交易ID
     */
    @SerializedName("transaction_id")
    val transactionId: String = "",
    /**
     * 交易状态
     */
    @SerializedName("transaction_status")
    val transactionStatus: Int = 0,
    /**
     * 权益发货状态
     */
    @SerializedName("delivery_status")
    val deliveryStatus: Int = 0,
    /**
     * 支付状态
     */
    @SerializedName("pay_status")
    val payStatus: Int = 0,
)
