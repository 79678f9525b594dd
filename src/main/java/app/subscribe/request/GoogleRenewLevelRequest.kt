/*
 * Asks the Google renew-level endpoint about an order, sending app id, Google order id and product
 * id.
 */
package app.subscribe.request

import app.billing.model.GoogleRenewLevelData
import com.renvozo.library.talnenix.core.api.SubRequest

class GoogleRenewLevelRequest(private val request: GoogleRenewLevelData) :
    SubRequest("/v2/sub/google/renew/level.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["app_id"] = request.appId
        // This key keeps a capital I (google_order_Id), unlike the lowercase snake_case keys
        // beside it.
        params["google_order_Id"] = request.googleOrderId
        params["product_id"] = request.productId
        return params
    }

    override fun apiName(): String {
        return "talnenix_google_renew_level"
    }
}
