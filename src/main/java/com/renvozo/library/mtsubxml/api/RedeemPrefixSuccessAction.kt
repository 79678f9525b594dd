/*
 * Captures the listener and the received GetRedeemPrefixData; invoking it writes a debug log and
 * then passes that data unchanged to onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.GetRedeemPrefixData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class RedeemPrefixSuccessAction(
    private val callback: CombinedListener<GetRedeemPrefixData>,
    private val requestBody: GetRedeemPrefixData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getRedeemPrefix->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
