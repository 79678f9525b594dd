/*
 * Action that passes the stored rights-info error to onError, with no logging, unlike the other
 * failure actions.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.UserRightsInfoData
import app.subscription.listener.CombinedListener

internal class RightsInfoFailureAction(
    private val callback: CombinedListener<UserRightsInfoData>,
    private val error: ApiError
) : () -> Unit {
    override fun invoke() {
        callback.onError(error)
    }
}
