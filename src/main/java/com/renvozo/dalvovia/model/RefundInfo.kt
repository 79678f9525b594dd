/*
 * Holds merchant_refund_no, read into merchantOrder, and a status code.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class RefundInfo(
    @SerializedName("merchant_refund_no") val merchantOrder: String,
    val status: Int
)
