/*
 * Drives one payment attempt. handle creates a transaction on the server, PayRequestCallback then
 * launches the payment, and the outcome arrives either as an EventBus result event or by noticing
 * the app come back to the foreground. The handler keeps state that these paths share: the current
 * flow, whether a result event arrived, and pause and waiting flags. The lifecycle callbacks and
 * delayed coroutines set and clear these flags to tell a real return from the pay app apart from a
 * brief pause or resume. AppConfig.LanguageConfig.language is cleared in handle and set to
 * "wechat" or "alipay" by the channel event, and several branches pick their timing by that value.
 * A return with no result event either ends the flow or asks the server for the order's progress.
 */
package com.renvozo.mtsubown.flow

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.PayInfoData
import app.billing.model.ProgressCheckData
import app.billing.model.ProgressCheckReqData
import app.billing.model.TransactionCreateData
import app.subscribe.request.CreateTransactionRequest
import app.subscription.flow.SubFlow
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import com.renvozo.pay.IAPConstans.PayMode
import com.renvozo.pay.IAPConstans.PayPlatform
import com.renvozo.pay.event.PayChannelEvent
import com.renvozo.pay.event.PayResultEvent
import app.subscription.bridge.config.AppConfig
import app.subscription.base.coroutine.CoroutineDispatchers
import log.core.PointReporter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pay.api.PayLauncher
import subscribe.request.flow.PayRequestFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PayHandler : SubFlow<PayRequestFlow> {

    /**
     * Set only by handle. Every later step reaches the flow through this field, so steps run while
     * it is null do nothing.
     */
    var request: PayRequestFlow? = null
        private set

    /**
     * Set true by any PayResultEvent and never reset in this class; once true, a return to the app
     * no longer ends the flow or queries progress.
     */
    var resultReceived = false
        private set

    /**
     * True from a resume until the 500 ms check after it runs; on the Alipay channel a second
     * resume inside that window is ignored.
     */
    var waitingForReturn = false

    /**
     * Limits the click reports and return watching in the channel event to the first
     * PayChannelEvent this handler gets; the stored channel still updates on every event.
     */
    private var channelHandled = false

    /**
     * Set by any activity pause and cleared by the delayed resets or by the first Alipay check
     * that sees it.
     */
    var paused = false

    /**
     * Lazy so the same instance is registered and later unregistered by reference; it removes
     * itself after the first resume check that is not skipped.
     */
    val activityCallbacks: Application.ActivityLifecycleCallbacks by lazy {
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                if (waitingForReturn && AppConfig.LanguageConfig.language == "alipay") {
                    // 支付宝渠道下已在等待返回判定，忽略本次 onResumed
                    return
                }
                waitingForReturn = true
                // 用户返回时回调
                CoroutineDispatchers.scope().launch {
                    // 等待 500ms 后再判断是否是从支付 app 返回
                    delay(500)
                    // Cleared before any early return so the next resume can start a new check.
                    waitingForReturn = false

                    // On Alipay, any pause since the last reset makes this check return without
                    // unregistering, so the next resume runs the check again with paused cleared.
                    if (paused && AppConfig.LanguageConfig.language == "alipay") {
                        // 支付宝渠道下经历过 onPaused，此时还不检查支付结果
                        paused = false
                        return@launch
                    }

                    // Unregistering here means the outcome below is decided at most once per
                    // registration.
                    activity.application.unregisterActivityLifecycleCallbacks(activityCallbacks)

                    if (resultReceived) {
                        // 已收到支付结果
                        return@launch
                    }
                    // Stop listening for result events before deciding the outcome from the return
                    // alone.
                    if (EventBus.getDefault().isRegistered(this@PayHandler)) {
                        EventBus.getDefault().unregister(this@PayHandler)
                    }
                    // 未收到支付结果就返回
                    if (request?.isSubscribe == true) {
                        // Subscribe flows end when the user comes back without a result event.
                        request?.finishFlow()
                    } else {
                        // 主动查询订阅进度
                        request?.showRequestLoading()
                        // Other flows show loading and ask the server for the order status instead
                        // of treating the return as a failure.
                        checkSubscriptionProgress()
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                paused = true
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}

        }
    }

    /**
     * Any value other than ALI maps to WECHAT.
     */
    fun toIapPlatform(ownPayPlatform: TalneNixConstants.OwnPayPlatform): PayPlatform {
        return if (ownPayPlatform == TalneNixConstants.OwnPayPlatform.ALI) {
            PayPlatform.ALI
        } else {
            PayPlatform.WECHAT
        }
    }

    /**
     * With no own platform the launcher picks the channel and no return watching is set up here.
     * With one, that platform is forced, and return watching starts at once for WeChat or after 4
     * s for Alipay, so resumes during the first 4 s of an Alipay payment are not seen.
     */
    fun launchPay(
        activity: FragmentActivity,
        tradeNo: String,
        payMode: PayMode,
        ownPayPlatform: TalneNixConstants.OwnPayPlatform?,
    ) {
        if (ownPayPlatform == null) {
            PayLauncher.startPay(activity, tradeNo, payMode)
        } else {
            PayLauncher.payWithPlatform(
                activity,
                tradeNo,
                payMode,
                toIapPlatform(ownPayPlatform)
            )
            // 微信支付：直接监听用户返回
            if (ownPayPlatform == TalneNixConstants.OwnPayPlatform.WECHAT) {
                request?.activityRef?.get()?.application?.registerActivityLifecycleCallbacks(
                    activityCallbacks
                )
            } else if (ownPayPlatform == TalneNixConstants.OwnPayPlatform.ALI) {
                // 支付宝支付：延迟 4s 后重置状态再监听用户返回
                CoroutineDispatchers.scope().launch {
                    delay(4000)
                    // Flags left by earlier pauses are cleared before registering, so the first
                    // check after the return is not skipped.
                    paused = false
                    waitingForReturn = false
                    request?.activityRef?.get()?.application?.registerActivityLifecycleCallbacks(
                        activityCallbacks
                    )
                }
            }
        }
    }

    /**
     * Clears the stored channel, keeps the flow for later steps, and submits the
     * create-transaction request, whose answer goes to PayRequestCallback together with this
     * handler.
     */
    override fun handle(request: PayRequestFlow) {
        // 每次支付前重置支付渠道
        AppConfig.LanguageConfig.language = ""

        this.request = request
        CreateTransactionRequest(request.request).submit(
            PayRequestCallback(request, this),
            TransactionCreateData::class.java
        )
    }

    /**
     * 订阅进度查询
     * 查询订阅结果
     */
    fun checkSubscriptionProgress() {
        // Sends the current requestTag as the transaction id and resultCode as the type. A
        // payStatus of 1 becomes an order result with a fixed message, any other status becomes
        // error code 10000, and a failed request passes its own error on.
        TalneNix.progressCheck(
            ProgressCheckReqData(
                transactionType = request?.resultCode,
                transactionId = "${request?.requestTag}"
            ),
            object : TalneNix.ResultCallback<ProgressCheckData> {
                override fun onSuccess(requestBody: ProgressCheckData) {
                    if (requestBody.payStatus == 1) {
                        request?.onOrderResult(
                            PayInfoData(
                                transactionId = "${requestBody.transactionId}",
                                data = "订阅成功",
                                orderId = ""
                            )
                        )
                    } else {
                        request?.handleError(ApiError(code = "10000", message = "查询订阅失败"))
                    }
                }

                override fun onFailure(error: ApiError) {
                    request?.handleError(error)
                }

            })
    }

    /**
     * Adds the current order type and id to each pay event; with no request both are sent as the
     * text null.
     */
    fun reportPayEvent(
        eventName: String,
        resultCode: Int,
        message: String?,
        subType: Int? = null
    ) {
        PointReporter.reportPayEvent(
            eventName,
            "${request?.resultCode}",
            "${request?.requestTag}",
            resultCode,
            message,
            subType
        )
    }

    fun payWithRequest(
        requestBody: TransactionCreateData,
        activity: FragmentActivity,
        ownPayPlatform: TalneNixConstants.OwnPayPlatform?
    ) {
        // pay_mode 1 launches as PAY_SUBSCRIBE and 2 as SUBSCRIBE; any other value launches
        // nothing.
        when (requestBody.pay_mode) {
            1 -> {
                launchPay(
                    activity,
                    requestBody.financial_content,
                    PayMode.PAY_SUBSCRIBE,
                    ownPayPlatform
                )
            }

            2 -> {
                launchPay(
                    activity,
                    requestBody.financial_content,
                    PayMode.SUBSCRIBE,
                    ownPayPlatform
                )
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResultEvent) {
        // Marked before branching so a later return to the app does not also end the flow or query
        // progress.
        resultReceived = true
        when (event.type) {
            // Type 20 is handled as success. Subscribe flows finish, after 500 ms unless the
            // channel is WeChat, and other flows get an order result carrying the event's message
            // and tag.
            20 -> {
                request?.costTime = System.currentTimeMillis()
                reportPayEvent("talnenix_pay_success", event.type, event?.message ?: "")
                if (request?.isSubscribe == true) {
                    if (AppConfig.LanguageConfig.language == "wechat") {
                        request?.finishFlow()
                    } else {
                        // 非微信渠道延迟 500ms 后结束流程
                        CoroutineDispatchers.scope().launch {
                            delay(500)
                            request?.finishFlow()
                        }
                    }
                } else {
                    request?.onOrderResult(
                        PayInfoData(
                            transactionId = "${request?.requestTag}",
                            data = event.message,
                            orderId = event.tag
                        )
                    )
                }
            }

            // Types 21, 22 and any other type all become errors with the type as the code and the
            // event's payFinish flag. They differ only in the event name reported, and only 21
            // passes subType.
            21 -> {
                reportPayEvent("talnenix_pay_failed", event.type, event?.message ?: "", event.subType)
                request?.handleError(
                    ApiError(
                        code = "${event.type}",
                        message = event.message
                    ).apply { payFinish = event.isPayFinish }
                )
            }

            22 -> {
                reportPayEvent("talnenix_pay_cancel", event.type, event?.message ?: "")
                request?.handleError(
                    ApiError(
                        code = "${event.type}",
                        message = event.message
                    ).apply { payFinish = event.isPayFinish }
                )
            }

            else -> {
                // 其余的情况为失败
                reportPayEvent("talnenix_pay_failed", event.type, event?.message ?: "")
                request?.handleError(
                    ApiError(
                        code = "${event.type}",
                        message = event.message
                    ).apply { payFinish = event.isPayFinish }
                )
            }
        }

        // Listening stops only when the event says payment is finished, so events that are not
        // final leave the handler subscribed.
        if (EventBus.getDefault().isRegistered(this) && event.isPayFinish) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayChannelEvent) {
        // Any platform other than WECHAT is stored as alipay.
        if (event.payPlatform == PayPlatform.WECHAT) {
            AppConfig.LanguageConfig.language = "wechat"
        } else {
            AppConfig.LanguageConfig.language = "alipay"
        }

        if (channelHandled) {
            return
        }

        // 上报支付渠道点击
        PointReporter.reportEvent("vip_pay_touchoff", staticsParams = request?.staticsParams ?: emptyMap())
        PointReporter.reportEvent("vip_halfwindow_pay_touchoff", staticsParams = request?.staticsParams ?: emptyMap())
        channelHandled = true
        // 微信支付：直接监听用户返回
        if (AppConfig.LanguageConfig.language == "wechat") {
            request?.activityRef?.get()?.application?.registerActivityLifecycleCallbacks(
                activityCallbacks
            )
        } else if (event.payMode == PayMode.SUBSCRIBE) {
            // 延迟 2s 后重置状态再监听用户返回
            CoroutineDispatchers.scope().launch {
                delay(2000)
                paused = false
                waitingForReturn = false
                request?.activityRef?.get()?.application?.registerActivityLifecycleCallbacks(
                    activityCallbacks
                )
            }
        } else if (event.payMode == PayMode.PAY_SUBSCRIBE) {
            // 重置状态后立即监听用户返回
            CoroutineDispatchers.scope().launch {
                paused = false
                waitingForReturn = false
                request?.activityRef?.get()?.application?.registerActivityLifecycleCallbacks(
                    activityCallbacks
                )
            }
        }
    }
}
