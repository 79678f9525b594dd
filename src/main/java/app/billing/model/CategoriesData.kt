/*
 * Gson model for a category list answer: the "data" array becomes categories, and each
 * CategoryItem holds category fields, a subscription product block and a meidou product list.
 * Every parameter has a default, so Kotlin emits a no-argument constructor and JSON keys that are
 * missing keep their defaults.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class CategoriesData(
    @SerializedName("data")
    val categories: List<CategoryItem> = emptyList()
) {
    data class CategoryItem(
        @SerializedName("category_name")
        val categoryName: String = "",
        @SerializedName("entrance_biz_code")
        val entranceBizCode: String = "",
        @SerializedName("category_type")
        val categoryType: Int = 1,
        @SerializedName("default_select")
        val defaultSelect: Int = 0,
        @SerializedName("scribe_product")
        val scribeProduct: ProductListsData = ProductListsData(),
        @SerializedName("meidou_product")
        val meidouProduct: List<ProductListData.ListData> = emptyList()
    ) {
        /**
         * Output is labelled CategoryData and uses the JSON key names, not the property names.
         */
        override fun toString(): String {
            return "CategoryData(" +
                    "category_name=$categoryName, " +
                    "entrance_biz_code=$entranceBizCode, " +
                    "category_type=$categoryType, " +
                    "default_select=$defaultSelect, " +
                    "scribe_product=$scribeProduct, " +
                    "meidou_product=$meidouProduct)"
        }
    }

    override fun toString(): String {
        return "CategoriesData(data=$categories)"
    }
}
