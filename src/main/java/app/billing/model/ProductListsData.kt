/*
 * Response model that groups products into tabs. The top level carries two display style codes and
 * the list of tabs, and each tab holds a title, two integer settings and its products as
 * ProductListData.ListData items.
 */
package app.billing.model

import com.google.gson.annotations.SerializedName

data class ProductListsData(
    @SerializedName("style")
    val style: Int = 0,
    @SerializedName("channel_show_style")
    val channelShowStyle: Int = 0,
    @SerializedName("product_list")
    val productList: List<ProductList> = listOf()
)  {
    /**
     * One tab; select and showRights stay raw Ints, and their meanings are not set here.
     */
    data class ProductList(
        @SerializedName("tab_title")
        val tabTitle: String = "",
        @SerializedName("select")
        val select: Int = 0,
        @SerializedName("show_rights")
        val showRights: Int = 0,
        @SerializedName("products")
        val products: List<ProductListData.ListData> = listOf()
    )
}
