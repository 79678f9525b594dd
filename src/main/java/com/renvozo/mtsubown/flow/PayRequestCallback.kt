/*
 * Handles the server's answer to the create-transaction request. On success it subscribes the
 * handler to result events, stores the order id and type on the flow, reports the order and starts
 * the payment; on failure it passes the error to the flow.
 */
package com.renvozo.mtsubown.flow

import app.billing.model.ApiError
import app.billing.model.TransactionCreateData
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.pay.IAPConstans.PayMode
import log.core.PointReporter
import org.greenrobot.eventbus.EventBus
import subscribe.request.flow.PayRequestFlow

class PayRequestCallback(private val request: PayRequestFlow, private val handler: PayHandler) :
    TalneNix.ResultCallback<TransactionCreateData> {

    override fun onSuccess(requestBody: TransactionCreateData) {
        request.endTime = System.currentTimeMillis()
        // 注册事件订阅
        if (!EventBus.getDefault().isRegistered(handler)) EventBus.getDefault().register(handler)
        // 订单统计
        handler.request?.requestTag = requestBody.transaction_id
        handler.request?.resultCode = requestBody.transaction_type
        PointReporter.reportOrder(requestBody.transaction_id, "${requestBody.transaction_type}")
        // 为统计参数补充订单 id
        val staticsParams = handler.request?.staticsParams
        if (staticsParams != null) {
            // The map is copied before order_id is added, so the map the flow held before is left
            // unchanged.
            val params = HashMap(staticsParams)
            params["order_id"] = requestBody.transaction_id
            handler.request?.staticsParams = params
        }

        val activityRef = request.activityRef
        // Type 2 goes through payWithRequest, which picks the mode from pay_mode, and types 1, 3
        // and 4 launch in PAY mode. Any other type, or an activity that has already been
        // collected, launches nothing.
        when (requestBody.transaction_type) {
            2 -> {
                activityRef.get()?.let {
                    handler.payWithRequest(requestBody, it, request.platform)
                }
            }

            1, 3, 4 -> {
                activityRef.get()?.let {
                    handler.launchPay(it, requestBody.financial_content, PayMode.PAY, request.platform)
                }
            }
        }
    }

    override fun onFailure(error: ApiError) {
        request.handleError(error)
    }
}
