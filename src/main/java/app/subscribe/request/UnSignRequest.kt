/*
 * Builds the contract un-sign call, whose only parameter is the contract id passed to the
 * constructor, under a fixed tag.
 */
package app.subscribe.request

import com.renvozo.library.talnenix.core.api.SubRequest

class UnSignRequest(private val contractId: String) : SubRequest("/v2/contract/sub/un_sign.json") {

    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(2)
        map["contract_id"] = contractId
        return map
    }

    override fun getTag(): String {
        return "talnenix_un_sign"
    }
}
