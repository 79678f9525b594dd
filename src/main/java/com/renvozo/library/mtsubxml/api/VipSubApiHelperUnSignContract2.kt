/*
 * Turns the unsign-contract result into two tasks passed to
 * VipSubApiHelper.invokeRunOnMainThreadIfNeeded: first an onFinish task with the listener's
 * isActive() flag, then an onSuccess or onError task with its isDismissible() flag.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.CommonData
import app.subscription.listener.CombinedListener

class VipSubApiHelperUnSignContract2(
    private val callback: CombinedListener<CommonData>
) : TalneNix.ResultCallback<CommonData> {
    /**
     * Both paths hand over the finish task first, so the listener sees onFinish before the result
     * whenever both tasks run in that order.
     */
    override fun onFailure(error: ApiError) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            (callback.isActive()),
            VipSubApiHelperUnSignContract2OnFailure1(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            (callback.isDismissible()),
            VipSubApiHelperUnSignContract2OnFailure2(callback, error)
        )
    }


    override fun onSuccess(requestBody: CommonData) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            (callback.isActive()),
            VipSubApiHelperUnSignContract2OnCallback1(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            (callback.isDismissible()),
            VipSubApiHelperUnSignContract2OnCallback2(callback, requestBody)
        )
    }

}
