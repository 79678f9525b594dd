/*
 * Holds one order row parsed by Gson, where keys without @SerializedName use the property name as
 * written.
 */
package com.renvozo.dalvovia.model

import com.google.gson.annotations.SerializedName

data class OrderSelectedInfo(
    @SerializedName("out_pay_id") val outPayId: String,
    val subject: String,
    @SerializedName("thumb_img") val thumbImg: String,
    var status: Int,
    @SerializedName("created_at") val createAt: String,
    val specs: String,
    val amount: Int,
    @SerializedName("order_detail_url") val detailUrl: String,
    val refund: RefundInfo?,
    @SerializedName("pip_pay") var pipPay: Int,

    )
