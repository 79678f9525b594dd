/*
 * Ends a subscription contract by id for the given account type and account id.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

class RelieveContractRequest(
    private val contractId: String,
    private val accountId: String,
    private val accountType: Int
) :
    SubRequest("/v2/contract/sub/relieve_contract.json") {
    override fun buildParams(): MutableMap<String, String> {
        val params = HashMap<String, String>(8)
        params["contract_id"] = contractId
        // accountType is an Int and is sent as its decimal text; the other two values are sent
        // unchanged.
        params["account_type"] = accountType.toString()
        params["account_id"] = accountId
        return params
    }

    override fun apiName(): String {
        return "talnenix_relieve_contract"
    }
}
