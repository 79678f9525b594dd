/*
 * Requests the contract that is valid for an account within a vip group. It can add a Google id
 * and sends a platform value taken from the request's integer.
 */
package app.subscribe.request

import app.billing.model.GetValidContractByGroupReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class ValidContractByGroupRequest(private val request: GetValidContractByGroupReqData) :
    SubRequest("/v2/contract/sub/valid_contract_by_group.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["app_id"] = request.appId.toString()
        params["account_type"] = request.accountType.toString()
        params["account_id"] = request.accountId
        params["vip_group"] = request.vipGroup
        // google_id is sent only when it is non-empty.
        if (request.googleId.isNotEmpty()) {
            params["google_id"] = request.googleId
        }
        // Only platform 1 gives "1"; any other integer gives "3".
        params["platform"] = if (request.platform == 1) "1" else "3"
        return params
    }

    override fun apiName(): String {
        return "talnenix_get_valid_contract_by_group"
    }
}
