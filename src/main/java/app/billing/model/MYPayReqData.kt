/*
 * Payment request body with app id, a product id array, client id, per-product quantities,
 * transfer id and settlement source, under mixed camelCase and snake_case names. Because
 * productIds is an array, equals and hashCode are hand-written to compare its contents, not its
 * reference.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class MYPayReqData(
        @SerializedName("appId") val appId: Long = -1,
        @SerializedName("productIds") val productIds: Array<String>,
        @SerializedName("bizClientId") val bizClientId: String,
        @SerializedName("product_infos") val productInfos: List<ProductInfos> = listOf(),
        @SerializedName("transferId") val transferId: String = "",
        @SerializedName("settlementSource") val settlementSource: Int = 0) {
    /**
     * One product with its quantity; an empty id and zero quantity when not given.
     */
    data class ProductInfos(
            @SerializedName("product_id") val productId: String = "",
            @SerializedName("quantity") val quantity: Int = 0) {

        override fun toString(): String {
            return "ProductInfos(product_id=$productId, quantity=$quantity)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MYPayReqData

        // Only appId and productIds decide equality; bizClientId, productInfos, transferId and
        // settlementSource are ignored.
        if (appId != other.appId) return false
        if (!productIds.contentEquals(other.productIds)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        // contentHashCode matches contentEquals: two requests with appId 5 and separate arrays
        // ["a","b"] are equal and hash alike.
        result = 31 * result + productIds.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "MYPayReqData(appId=$appId, productIds=${productIds.contentToString()}, bizClientId=$bizClientId, product_infos=$productInfos, transferId=$transferId, settlementSource=$settlementSource)"
    }
}
