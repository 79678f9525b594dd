/*
 * Asks the progress-check endpoint for an order's state, identified by a transaction type and id.
 */
package app.subscribe.request

import app.billing.model.ProgressCheckReqData
import com.renvozo.library.talnenix.core.api.SubRequest

/**
 * checkStatus 检查订单状态
 */
class CheckStatusRequest(private val request: ProgressCheckReqData) :
    SubRequest("/v2/transaction/progress_check.json") {

    override fun buildParams(): MutableMap<String, String> {
        val param = HashMap<String, String>(4)
        // transactionType is sent as its toString() text; transactionId is sent unchanged.
        param["transaction_type"] = request.transactionType.toString()
        param["transaction_id"] = request.transactionId
        return param
    }

    override fun apiName(): String {
        return "talnenix_check_status"
    }
}
