/*
 * Builds the form parameters for the transaction-create call from a TransactionCreateReqData.
 * Product, account type, account id and the outer-show flag are always sent. Promotion, transfer,
 * channel and quantity are added only when they are set.
 */
package app.subscribe.request

import android.text.TextUtils
import app.billing.model.TransactionCreateReqData
import com.renvozo.library.talnenix.core.api.SubRequest

class CreateTransactionRequest(private val request: TransactionCreateReqData) : SubRequest("/v2/transaction/create.json") {
    override fun getParams(): MutableMap<String, String> {
        val map = HashMap<String, String>(8)
        map["product_id"] = request.product_id
        map["account_type"] = request.buyer_type.toString()
        map["account_id"] = request.buyer_id
        // A promotionId or quantity of -1 leaves its key out, while a value such as 42 is sent as
        // "42".
        if (request.promotionId != -1L) map["promotion_id"] = request.promotionId.toString()
        if (!TextUtils.isEmpty(request.transferId)) map["transfer_id"] = request.transferId
        map["is_outer_show"] = request.isOuterShow.toString()
        if (request.outerShowChannel.isNotEmpty()) map["outer_show_channel"] = request.outerShowChannel
        if (request.quantity != -1) map["quantity"] = request.quantity.toString()
        return map
    }

    override fun getTag(): String {
        return "talnenix_get_create_trade"
    }
}
