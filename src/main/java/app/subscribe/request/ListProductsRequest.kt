/*
 * Requests the product list for an app. Integer filters are included only when set, optional
 * strings only when non-empty, and the platform value is taken from the channel.
 */
package app.subscribe.request

import app.billing.model.ProductListReqData
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.api.SubRequest

class ListProductsRequest(
    private val request: ProductListReqData,
    private val platform: TalneNixAppOptions.Channel,
) :
    SubRequest("/v2/product/list.json") {
    override fun buildParams(): MutableMap<String, String> {
        // Capacity 16 leaves room for up to seven keys without a resize.
        val params = HashMap<String, String>(16)
        params["app_id"] = request.appId.toString()
        // -1 表示不传该筛选条件
        if (request.supplierId != -1) {
            params["supplier_id"] = request.supplierId.toString()
        }
        // For example, supplierId 5, productType -1 and memberType 2 send supplier_id=5 and
        // member_type=2, with no product_type.
        if (request.productType != -1) {
            params["product_type"] = request.productType.toString()
        }
        if (request.memberType != -1) {
            params["member_type"] = request.memberType.toString()
        }
        // Channel.DEFAULT gives "1"; any other channel gives "3".
        params["platform"] = if (platform == TalneNixAppOptions.Channel.DEFAULT) "1" else "3"
        // uid and country_code are left out when they are empty strings.
        if (request.uid.isNotEmpty()) {
            params["uid"] = request.uid
        }
        if (request.countryCode.isNotEmpty()) {
            params["country_code"] = request.countryCode
        }
        return params
    }

    override fun apiName(): String {
        return "talnenix_list_products"
    }
}
