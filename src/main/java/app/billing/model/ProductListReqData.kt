/*
 * Request body for a product list. Its fields are vals initialised in the class body, with no
 * constructor parameters, so an instance built in code always carries these defaults.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

class ProductListReqData {

    @SerializedName("app_id")
    val appId: Long = 0
    @SerializedName("supplier_id")
    val supplierId: Int = 0 //商品供应商id
    @SerializedName("product_type")
    val productType: Int = 0
    @SerializedName("uid")
    val uid: String = ""
    @SerializedName("country_code")
    val countryCode: String = ""
    @SerializedName("platform")
    val platform : Int = 0
    @SerializedName("member_type")
    val memberType: Int = 0

    /**
     * Equality uses appId alone, so two requests that differ only in uid or countryCode compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductListReqData) return false

        return appId == other.appId
    }

    /**
     * Hashes appId alone, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return appId.hashCode()
    }

    /**
     * Prints only app_id; the other fields are omitted.
     */
    override fun toString(): String {
        return "ProductListReqData(app_id=$appId)"
    }


}
