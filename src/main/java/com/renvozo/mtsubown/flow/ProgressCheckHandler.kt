/*
 * Checks payment progress in two timed stages after showing the request's loading state. handle
 * waits 40% of timeoutMillis and runs check step 1. If that step's reply is not delivered, the
 * fallback waits the other 60%, reports a timeout and runs step 2, which passes on whatever result
 * it gets. For example, with a 10000 ms timeout the first check starts at 4000 ms, and the second
 * starts about 6000 ms after the first reply.
 */
package com.renvozo.mtsubown.flow

import com.renvozo.library.talnenix.TalneNix
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.subscription.bridge.config.AppConfig
import app.subscription.base.coroutine.CoroutineDispatchers
import log.core.PointReporter
import app.subscription.flow.SubFlow
import app.billing.model.ApiError
import app.billing.model.ProgressCheckData
import app.billing.model.ProgressCheckReqData
import subscribe.request.flow.PayRequestFlow

class ProgressCheckHandler : SubFlow<PayRequestFlow> {


    override fun handle(request: PayRequestFlow) {
        request.showRequestLoading()
        CoroutineDispatchers.scope().launch {
            //先等待超时时间的 40% 再查单
            delay((request.timeoutMillis * 0.4).toLong())
            progressCheck(1, request, object : FallbackCallback {
                override fun onFallback() {
                    CoroutineDispatchers.scope().launch {
                        //等待剩下的时间判断是否兜底
                        delay((request.timeoutMillis * 0.6).toLong())
                        // Channel comes from the configured language: "wechat" gives "wechat", and
                        // any other value gives "alipay".
                        val paychannel =
                            when (AppConfig.LanguageConfig.language) {
                                "wechat" -> {
                                    "wechat"
                                }
                                else -> {
                                    "alipay"
                                }
                            }
                        PointReporter.reportTimeout(paychannel, request.request.product_id, request.request.productGroupId)
                        // Step 2 passes no fallback, so the checks stop after this second round.
                        progressCheck(2, request)
                    }
                }
            })
        }
    }

    //step 为 2 时无论发货状态如何都回调支付结果
    private fun progressCheck(
        step: Int,
        t: PayRequestFlow,
        fallback: FallbackCallback? = null
    ) {
        TalneNix.progressCheck(
            ProgressCheckReqData(
                t.resultCode,
                t.requestTag.toString()
            ), object : TalneNix.ResultCallback<ProgressCheckData> {
                override fun onFailure(error: ApiError) {
                    // A failure at either step goes to handleError and ends the flow; the fallback
                    // is never called on failure.
                    t.handleError(error)
                }

                override fun onSuccess(requestBody: ProgressCheckData) {
                    // The reply time is stored before the report below reads waitTime.
                    t.waitTime = System.currentTimeMillis()
                    requestBody.let { data ->
                        val paychannel =
                            when (AppConfig.LanguageConfig.language) {
                                "wechat" -> {
                                    "wechat"
                                }
                                else -> "alipay"
                            }

                        // Delivery status 1 ends the flow at step 1; at step 2 the result is
                        // passed on whatever the status.
                        if (data.deliveryStatus == 1 || step == 2) {

                            PointReporter.reportPayment(
                                t.startTime,
                                t.endTime,
                                t.costTime,
                                t.waitTime,
                                paychannel, t.request.product_id, t.request.productGroupId
                            )

                            t.onPayResult(data)
                        } else {
                            // Only step 1 passes a fallback, and step 2 always takes the branch
                            // above.
                            fallback?.onFallback()
                        }
                    }
                }
            })

    }


    /**
     * Lets step 1 start the delayed second check without progressCheck knowing about the timing.
     */
    interface FallbackCallback {
        fun onFallback()
    }
}
