/*
 * Builds the products-by-function query from app id, function code and count. It adds platform,
 * and purchased product ids when AppConfig has them.
 */
package app.subscribe.request

import app.subscription.bridge.config.AppConfig
import com.renvozo.library.talnenix.core.api.SubRequest

class ProductsByFunctionRequest(private val appId: String, private val functionCode: String, private val count: String) : SubRequest("/v2/entrance/products_by_function.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["app_id"] = appId
        map["function_code"] = functionCode
        map["platform"] = if (AppConfig.isOverseas) "3" else "1"
        map["count"] = count

        // A null result from AppConfig.getPurchasedProductIds leaves purchased_product_ids out;
        // any other string is sent as it is.
        val only = AppConfig.getPurchasedProductIds()
        only?.let { map["purchased_product_ids"] = it }
        return map
    }

    override fun getTag(): String {
        return "talnenix_entrance_products_by_function"
    }
}
