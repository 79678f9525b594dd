/*
 * Requests the subscription contract that is valid for one account. It sends the app id, account
 * type and account id, plus a platform value taken from the request's integer.
 */
package app.subscribe.request

import app.billing.model.ValidContractRequest
import com.renvozo.library.talnenix.core.api.SubRequest

class GetValidContractRequest(private val request: ValidContractRequest) :
    SubRequest("/v2/contract/sub/get_valid_contract.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["app_id"] = request.appId.toString()
        params["account_type"] = request.accountType.toString()
        params["account_id"] = request.accountId
        // Only platform 1 gives "1"; any other integer, such as 0 or 2, gives "3".
        params["platform"] = if (request.platform == 1) "1" else "3"
        return params
    }

    override fun apiName(): String {
        return "talnenix_get_valid_contract"
    }
}
