package app.subscription.listener

import app.billing.model.PayMethod
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData

/**
 * onShow, onRequest, onHide and onRetry default to no-ops; result, cancel, complete and fail must
 * be implemented. onResult may get null list data.
 */
interface FlowListener {

    /**
     * Called when the checkout flow started.
     */
    fun onShow() {
    }

    /**
     * Called when the pay method is ready
     */
    fun onRequest(requestBody: PayMethod) {
    }

    /**
     * Called when the checkout flow was hidden.
     */
    fun onHide() {
    }

    /**
     * Called when checkout retry.
     */
    fun onRetry() {
    }

    /**
     * Called when procedure is done
     */
    fun onResult(result: ProgressCheckData, data: ProductListData.ListData?)

    /**
     * Called when user cancel progress
     */
    fun onCancel()

    /**
     * Called when checkout complete with result.
     */
    fun onComplete()

    /**
     * Called when checkout fail with failResult.
     *
     */
    fun onFail()
}
