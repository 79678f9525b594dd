package log.core

import app.billing.sdk.sub.core.event.EventTracker

/**
 * Reports the subscription SDK's points (request failures, missing config, …) to the host app's
 * event callback (TalneNix.setTalneNixEventCallback); without a callback they are only logged.
 */
object PointReporter {

    @JvmStatic
    fun report(params: Map<String, String>, type: String) {
        Logger2.debug("PointReporter", "report $type $params")
        EventTracker.dispatch("talnenix_sdk_report_$type", HashMap(params))
    }

    @JvmStatic
    fun reportEvent(event: String, activity_id: String = "", staticsParams: Map<String, String> = emptyMap()) {
        val params = HashMap(staticsParams)
        if (activity_id.isNotEmpty()) params["activity_id"] = activity_id
        EventTracker.dispatch(event, params)
    }

    /** An order was created: its transaction id and type. */
    @JvmStatic
    fun reportOrder(transactionId: String, transactionType: String) =
        report(mapOf("transaction_id" to transactionId, "transaction_type" to transactionType), "order")

    /** The pay SDK's result of an order. */
    @JvmStatic
    fun reportPayEvent(event: String, transactionType: String, transactionId: String, resultCode: Int, message: String?, subType: Int?) =
        EventTracker.dispatch(event, hashMapOf("transaction_type" to transactionType, "transaction_id" to transactionId,
            "code" to "$resultCode", "message" to (message ?: ""), "sub_type" to "${subType ?: ""}"))

    /** The first progress check found the order not yet delivered. */
    @JvmStatic
    fun reportTimeout(payChannel: String, productId: String, groupId: String) =
        report(mapOf("pay_channel" to payChannel, "product_id" to productId, "group_id" to groupId), "pay_timeout")

    /** A payment's times: start, order created, paid, checked. */
    @JvmStatic
    fun reportPayment(startTime: Long, endTime: Long, costTime: Long, waitTime: Long, payChannel: String, productId: String, groupId: String) =
        report(mapOf("start_time" to "$startTime", "end_time" to "$endTime", "cost_time" to "$costTime", "wait_time" to "$waitTime",
            "pay_channel" to payChannel, "product_id" to productId, "group_id" to groupId), "payment")
}
