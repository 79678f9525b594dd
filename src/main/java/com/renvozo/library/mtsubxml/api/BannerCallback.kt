/*
 * Adapts a TalneNix result callback for the marketing-module request to a CombinedListener,
 * passing the error or the unchanged GetMarketingModule straight through on the thread that calls
 * it.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.GetMarketingModule
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class BannerCallback(
    private val callback: CombinedListener<GetMarketingModule>
) : TalneNix.ResultCallback<GetMarketingModule> {

    override fun onFailure(error: ApiError) {
        callback.onError(error)
    }

    override fun onSuccess(requestBody: GetMarketingModule) {
        // Only the success path writes a debug log.
        Logger2.debug("VipSubApiHelper", "getVipSubBanner->inner->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
