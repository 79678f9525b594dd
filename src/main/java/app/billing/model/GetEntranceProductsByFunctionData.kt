/*
 * Gson response model for an entrance with three optional sections: subscription info, purchase
 * info and function info, plus an Int style. Every constructor parameter has a default, so Kotlin
 * generates a no-argument constructor; Gson can start from these defaults and overwrite only the
 * keys present in the JSON.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class GetEntranceProductsByFunctionData (
    @SerializedName("sub_info")
    val sub_info: SubInfo? = null,
    @SerializedName("purchase_info")
    var purchase_info: PurchaseInfo ?= null,
    @SerializedName("function_info")
    val function_info: FunctionInfo ?= null,
    @SerializedName("style")
    val style : Int = 0
) {
    /**
     * SubInfo and PurchaseInfo both hold lists of ProductListData.ListData, so the same product
     * row type feeds both sections.
     */
    data class SubInfo (
        @SerializedName("title")
        val title: String = "",
        @SerializedName("title_explain")
        val title_explain: String = "",
        @SerializedName("explain_line")
        val explain_line : Boolean = false,
        @SerializedName("select")
        val select: Int = 0,
        @SerializedName("products")
        val products: List<ProductListData.ListData> = emptyList()
    )

    data class PurchaseInfo (
        @SerializedName("meidou_entrance")
        val meidou_entrance: MeidouEntrance = MeidouEntrance(),
        @SerializedName("products")
        val products: List<ProductListData.ListData> = emptyList()
    ) {
        data class MeidouEntrance (
            @SerializedName("app_id")
            val app_id: Long = -1,
            @SerializedName("entrance_biz_code")
            val entrance_biz_code: String = ""
        )
    }

    data class FunctionInfo (
        @SerializedName("function_code")
        val function_code: String = "",
        @SerializedName("function_name")
        val function_name : String = "",
        @SerializedName("function_type")
        val function_type: Int = -1,
        @SerializedName("free_limit")
        val free_limit: Int = -1
    )
}
