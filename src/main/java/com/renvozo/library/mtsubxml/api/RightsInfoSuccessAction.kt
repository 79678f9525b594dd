/*
 * Action that passes the stored UserRightsInfoData to onSuccess when invoked, without logging.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.UserRightsInfoData
import app.subscription.listener.CombinedListener

internal class RightsInfoSuccessAction(
    private val callback: CombinedListener<UserRightsInfoData>,
    private val requestBody: UserRightsInfoData
) : () -> Unit {
    override fun invoke() {
        callback.onSuccess(requestBody)
    }
}
