/*
 * Asks the permission-check endpoint whether a buyer has a product, sending the product id and the
 * buyer's type and id.
 */
package app.subscribe.request

import app.billing.model.PermissionCheckReqData
import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * checkProduct
 * 获取权限相关接口
 */
class CheckProductRequest(private val request: PermissionCheckReqData) :
    SubRequest("/v2/transaction/permission_check.json") {
    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(4)
        param["product_id"] = request.productId
        // The model's buyerType and buyerId go out under the keys account_type and account_id; the
        // type is sent as its string form.
        param["account_type"] = request.buyerType.toString()
        param["account_id"] = request.buyerId
        return param
    }

    override fun apiName(): String {
        return "talnenix_check_product"
    }
}
