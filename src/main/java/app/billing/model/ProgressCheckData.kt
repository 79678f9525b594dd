/*
 * Result of a payment progress check: the transaction type and id, plus three separate status
 * codes for the transaction, the delivery of rights and the payment.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ProgressCheckData(
    /**
     * 交易类型
     */
    @SerializedName("transaction_type")
    val transactionType: Int = 0,
    /**
     * 交易ID
     */
    @SerializedName("transaction_id")
    val transactionId: Long = 0,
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
