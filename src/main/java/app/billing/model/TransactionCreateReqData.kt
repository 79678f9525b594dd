/*
 * Gson request body for creating a transaction. The constructor requires four values, and the rest
 * are mutable properties with defaults that callers set after construction. Each JSON key comes
 * from its SerializedName, so renaming a Kotlin property does not change the wire format.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

/**
 *  "product_id": "9999",
 *      "product_group_id": "",
 *      "transferData": {
 *          "base_data": "",
 *          "business_data": "{\"test\":\"123\\\"'\"}",
 *          "big_data": "test=123"
 *      },
 *      "transfer_id": "",
 *      "buyer_type": 1,
 *      "buyer_id": "test",
 *      "third_product_id": "third9999",
 *      "product_type": 0,
 *      "platform": 1,
 *      "is_outer_show": true,
 *      "outer_show_channel": "douyin",
 *      "quantity":-1,
 *      "promotion_id":-1
 */
data class TransactionCreateReqData(@SerializedName("product_id")
                                    var product_id: String,
                                    @SerializedName("buyer_type")
                                    var buyer_type: Int,
                                    @SerializedName("buyer_id")
                                    var buyer_id: String,
                                    @SerializedName("product_type")
                                    var product_type: Int){
    /**
     * Properties declared in the body fall outside the generated equals, hashCode, toString and
     * copy, which use only the four constructor values.
     */
    @SerializedName("product_group_id")
    var productGroupId: String = ""

    @SerializedName("third_product_id")
    var thirdProductId: String = ""

    @SerializedName("platform")
    var platform: Int = 1

    @SerializedName("promotion_id")
    var promotionId: Long = -1L

    /**
     * Stays null unless set; by default Gson skips null fields, so no transferData key is written
     * in that case.
     */
    @SerializedName("transferData")
    var transferData: TransferData? = null

    @SerializedName("transfer_id")
    var transferId : String = ""

    @SerializedName("is_outer_show")
    var isOuterShow = false

    @SerializedName("outer_show_channel")
    var outerShowChannel: String = ""

    @SerializedName("quantity")
    var quantity: Int = -1
}
