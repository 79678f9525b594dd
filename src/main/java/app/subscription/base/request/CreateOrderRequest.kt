/*
 * Maps the pay request data to the settlement call's parameters and gives the call its API name.
 */
package app.subscription.base.request

import app.billing.model.MYPayReqData
import com.renvozo.library.talnenix.core.api.SubRequest

/** Settles a virtual-currency shopping cart: creates the order for the chosen products. */
class CreateOrderRequest(private val payReqData: MYPayReqData) :
    SubRequest("/v1/virtual_currency/shopping_cart/settlement.json") {
    override fun buildParams(): MutableMap<String, String> {
        val paramMap = HashMap<String, String>(8)
        paramMap["app_id"] = payReqData.appId.toString()
        // Product ids are sent as one comma-joined value: ids 11 and 12 become "11,12", and an
        // empty list sends an empty value.
        paramMap["product_ids"] = payReqData.productIds.joinToString(",")
        paramMap["biz_client_id"] = payReqData.bizClientId
        // An empty transfer id is left out rather than sent blank.
        if (payReqData.transferId.isNotEmpty()) paramMap["transfer_id"] = payReqData.transferId
        paramMap["settlement_source"] = payReqData.settlementSource.toString()
        return paramMap
    }

    override fun apiName(): String {
        return "talnenix_vc_settlement"
    }
}
