/*
 * Carries one pay or subscription request through a chain of sub-flows and routes its outcome to
 * caller callbacks. start registers a pay SDK listener, shows loading, stores the chain and
 * dispatches itself. A step such as TransferDataHandler calls finishFlow, which removes the first
 * entry of the chain's subFlows and dispatches again. onPayResult and onOrderResult also remove
 * that entry, hide loading and fire their success callback once. handleError picks the failure
 * callback by isSubscribe. Loading UI is posted to the activity's UI thread only while the weak
 * reference still holds an activity.
 */
package subscribe.request.flow

import androidx.fragment.app.FragmentActivity
import app.subscription.flow.SubFlowGroup
import app.billing.model.ApiError
import app.billing.model.PayInfoData
import app.billing.model.ProgressCheckData
import app.billing.model.TransactionCreateReqData
import pay.api.PayLauncher
import pay.api.PayListener
import app.pay.errors.PayLog
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import java.lang.ref.WeakReference
import java.util.LinkedList

class PayRequestFlow(
    activity: WeakReference<FragmentActivity>,
    request: TransactionCreateReqData,
    startTime: Long,
    platform: TalneNixConstants.OwnPayPlatform?,
    staticsParams: Map<String, String>
) {
    /**
     * Held weakly; once the reference is cleared, showRequestLoading and hideRequestLoading do
     * nothing.
     */
    val activityRef: WeakReference<FragmentActivity>
    val request: TransactionCreateReqData
    var platform: TalneNixConstants.OwnPayPlatform?
    var staticsParams: Map<String, String>
    var startTime: Long
    var endTime: Long
    var costTime: Long
    var waitTime: Long
    var loadingHandler: TalneNix.LoadingCallback? = null
    var orderCallback: TalneNix.ResultCallback<PayInfoData>? = null
    var payCallback: TalneNix.ResultCallback<ProgressCheckData>? = null
    var flowChain: SubFlowGroup<PayRequestFlow>? = null
    var timeoutMillis = 5000
    /**
     * Decides which callback handleError fails: true means payCallback, false means orderCallback.
     */
    var isSubscribe = true
    var resultCode: Int? = null
    var requestTag: String? = null

    init {
        activityRef = activity
        this.request = request
        waitTime = 0
        this.startTime = startTime
        endTime = 0
        costTime = 0
        this.platform = platform
        this.staticsParams = staticsParams
    }

    fun showRequestLoading() {
        PayLog.logDebug("showRequestLoading")
        activityRef.get()?.let { activity ->
            activity.runOnUiThread {
                showLoadingView(this)
            }
        }
    }

    fun hideRequestLoading() {
        PayLog.logDebug("hideRequestLoading")
        activityRef.get()?.let { activity ->
            activity.runOnUiThread {
                hideLoadingView(this)
            }
        }
    }

    fun handleError(errorData: ApiError) {
        hideRequestLoading()
        if (isSubscribe) {
            payCallback?.onFailure(errorData)
        } else {
            orderCallback?.onFailure(errorData)
        }
        // For codes listed in retryErrorCodes, both callbacks are dropped after the failure is
        // reported, so any later result for this flow reaches no caller; other codes leave them
        // set.
        if (retryErrorCodes.contains(errorData.errorCode)) {
            payCallback = null
            orderCallback = null
        }
    }

    fun finishFlow() {
        // removeFirstOrNull returns null on an empty list rather than throwing, and a null chain
        // skips both calls.
        flowChain?.subFlows?.removeFirstOrNull()
        flowChain?.dispatch(this)
    }

    fun onPayResult(result: ProgressCheckData) {
        flowChain?.subFlows?.removeFirstOrNull()
        hideRequestLoading()
        payCallback?.onSuccess(result)
        // Cleared after use so a repeated result for this flow fires no second success.
        payCallback = null
    }

    fun onOrderResult(orderData: PayInfoData) {
        flowChain?.subFlows?.removeFirstOrNull()
        hideRequestLoading()
        orderCallback?.onSuccess(orderData)
        orderCallback = null
    }

    /**
     * The listener is registered before dispatch so that onFinish can hide the loading view even
     * during the first step.
     */
    fun start(flowChain: SubFlowGroup<PayRequestFlow>) {
        registerErrorHandler()
        showRequestLoading()
        // Must be assigned before dispatch, since a step that calls finishFlow or a result method
        // synchronously reads this field.
        this.flowChain = flowChain
        flowChain.dispatch(this)
    }

    // 注册支付sdk回调，结束时关闭进度框
    fun registerErrorHandler() {
        PayLauncher.registerCallback(object : PayListener {
            override fun onMessage(msg: String) {
                // 消息不作处理
            }

            // Hides the loading view through hideRequestLoading, so the dismissal is also posted
            // to the UI thread.
            override fun onFinish() {
                dismissLoading(this@PayRequestFlow)
            }
        })
    }

    /**
     * Runs inside the runOnUiThread block from showRequestLoading; with no loadingHandler set,
     * nothing is shown.
     */
    private fun showLoadingView(payRequestFlow: PayRequestFlow) {
        payRequestFlow.loadingHandler?.onShow(payRequestFlow.activityRef.get()!!)
    }

    private fun hideLoadingView(payRequestFlow: PayRequestFlow) {
        payRequestFlow.loadingHandler?.onDismiss(payRequestFlow.activityRef.get()!!)
    }

    private fun dismissLoading(payRequestFlow: PayRequestFlow) {
        payRequestFlow.hideRequestLoading()
    }

    /**
     * Compared as strings against ApiError.errorCode; a match in handleError clears both
     * callbacks.
     */
    private val retryErrorCodes = LinkedList(
        listOf(
            "30006",
            "30007",
            "30008",
            "30009",
            "20009",
            "30005",
            "30003",
            "30907",
            "103",
            "22",
            "40",
            "41",
            "50"
        )
    )
}
