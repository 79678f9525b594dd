/*
 * Sends a shopping-cart settlement for several products. The product ids are joined into one
 * comma-separated value.
 */
package app.subscribe.request

import app.billing.model.PayReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class MdPayByScartRequest(private val mdPayReqData: PayReqData) :
    SubRequest("/v1/meidou/shopping_cart/settlement.json") {
    override fun buildParams(): MutableMap<String, String> {
        val paramMap = HashMap<String, String>(4)
        paramMap["app_id"] = mdPayReqData.appId.toString()
        // For example, ["a", "b"] becomes "a,b"; an empty list gives "", and the key is still
        // sent.
        paramMap["product_ids"] = mdPayReqData.productIds.joinToString(",")
        paramMap["biz_client_id"] = mdPayReqData.bizClientId
        return paramMap
    }

    override fun apiName(): String {
        return "talnenix_md_pay_by_scart"
    }
}
