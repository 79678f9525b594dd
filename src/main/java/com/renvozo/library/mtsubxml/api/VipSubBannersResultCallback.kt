/*
 * Turns the banner query result into listener calls. Success is wrapped and passed to
 * VipSubApiHelper.invokeRunOnMainThreadIfNeeded with isDismissible(), while failure calls onError
 * directly on the thread running onFailure. Neither path calls onFinish.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.BannersData
import app.subscription.listener.CombinedListener
import com.renvozo.library.talnenix.TalneNix

class VipSubBannersResultCallback(
    private val callback: CombinedListener<BannersData>
) : TalneNix.ResultCallback<BannersData> {

    override fun onSuccess(requestBody: BannersData) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isDismissible(),
            VipSubBannersSuccessCallback(callback, requestBody)
        )
    }

    override fun onFailure(error: ApiError) {
        callback.onError(error)
    }
}
