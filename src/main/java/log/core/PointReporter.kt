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

    /**
     * A subscription window event with its point args (touch, material, model, location,
     * function, source, activity) and the product it concerns; unset values are left out.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        event: String,
        touchType: Int = -1,
        materialId: String = "",
        modelId: String = "",
        location: Int = -1,
        functionId: String = "",
        subPeriod: Int = -1,
        productType: Int = -1,
        source: Int = -1,
        promotionType: Int = -1,
        productId: String = "",
        activity: String = "",
        customParams: Map<String, String> = emptyMap(),
        materialIds: String = "",
        statParams: Map<String, String> = emptyMap()
    ) {
        val params = HashMap<String, String>()
        if (touchType != -1) params["touch_type"] = "$touchType"
        if (materialId.isNotEmpty()) params["material_id"] = materialId
        if (modelId.isNotEmpty()) params["model_id"] = modelId
        if (location != -1) params["location"] = "$location"
        if (functionId.isNotEmpty()) params["function_id"] = functionId
        if (subPeriod != -1) params["sub_period"] = "$subPeriod"
        if (productType != -1) params["product_type"] = "$productType"
        if (source != -1) params["source"] = "$source"
        if (productId.isNotEmpty()) params["product_id"] = productId
        if (activity.isNotEmpty()) params["activity"] = activity
        if (promotionType != -1) params["promotion_type"] = "$promotionType"
        if (materialIds.isNotEmpty()) params["material_ids"] = materialIds
        params.putAll(statParams)
        params.putAll(customParams)
        EventTracker.dispatch(event, params)
    }

    /** A window could not open or failed: the app, scene, caller and the reason code. */
    @JvmStatic
    fun reportShowFailed(appId: String, scene: String, callerType: String, reason: String) =
        report(mapOf("app_id" to appId, "scene" to scene, "caller_type" to callerType, "reason" to reason), "show_failed")

    /** A click in the redeem dialog (0 user area, 1 redeem, 2 code help). */
    @JvmStatic
    fun reportClick(activityId: String, clickType: String) =
        reportEvent("vip_exchangewindow_click", activityId, mapOf("click_type" to clickType))

    @JvmStatic
    fun reportRedeemSuccess(activityId: String, redeemDuration: Any) =
        reportEvent("vip_exchangewindow_success", activityId, mapOf("redeem_duration" to redeemDuration.toString()))
}
