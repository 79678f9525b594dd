/*
 * Typed result callbacks whose defaults allow cancel and dismiss, and ignore success and error.
 */
package app.subscription.listener

import app.billing.model.ApiError

interface ResultListener<T> {

    fun isCancelable(): Boolean = true

    fun isDismissible(): Boolean = true

    fun onSuccess(data: T) {
    }

    fun onError(error: ApiError) {
    }
}
