package app.talnenix.ui.util

import app.billing.model.GetEntranceProductsByFunctionData
import app.billing.model.ProductListData

/** Picks what a function's entrance offers first. */
object EntranceHelper {

    /**
     * The subscription product the server marks preferred, else the first subscription product,
     * else the first pay-per-use product; null when there is none.
     */
    @JvmStatic
    fun findDefaultProduct(data: GetEntranceProductsByFunctionData): ProductListData.ListData? {
        val subs = data.sub_info?.products.orEmpty()
        return subs.firstOrNull { it.preferred == 1 }
            ?: subs.firstOrNull()
            ?: data.purchase_info?.products?.firstOrNull()
    }
}
