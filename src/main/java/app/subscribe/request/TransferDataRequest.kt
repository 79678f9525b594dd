/*
 * Copies the three string fields of a TransferData into base_data, business_data and big_data for
 * the transfer-data call, with no filtering or conversion.
 */
package app.subscribe.request

import app.billing.model.TransferData
import com.renvozo.library.talnenix.core.api.SubRequest

class TransferDataRequest(private val request: TransferData) : SubRequest("/v2/transaction/transfer_data.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["base_data"] = request.base_data
        map["business_data"] = request.business_data
        map["big_data"] = request.big_data
        return map
    }

    override fun getTag(): String {
        return "talnenix_transaction_transfer_data"
    }
}
