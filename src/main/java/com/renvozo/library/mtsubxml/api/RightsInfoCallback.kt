/*
 * Delivers a user-rights result in two steps: onFinish is called at once on the calling thread,
 * then the result action is handed to VipSubApiHelper.invokeRunOnMainThreadIfNeeded.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.UserRightsInfoData
import app.subscription.listener.CombinedListener

internal class RightsInfoCallback(
    private val callback: CombinedListener<UserRightsInfoData>
) : TalneNix.ResultCallback<UserRightsInfoData> {

    override fun onFailure(error: ApiError) {
        callback.onFinish()
        // Both paths gate their result action by isActive.
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isActive(), RightsInfoFailureAction(callback, error))
    }

    override fun onSuccess(requestBody: UserRightsInfoData) {
        callback.onFinish()
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isActive(), RightsInfoSuccessAction(callback, requestBody))
    }
}
