/*
 * Forwards the popup-config request's error or PopupConfigData directly to the listener, on the
 * thread that calls it, with no logging or flag check.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.PopupConfigData
import app.subscription.listener.CombinedListener

internal class SubProductCallback(
    private val callback: CombinedListener<PopupConfigData>
) : TalneNix.ResultCallback<PopupConfigData> {

    override fun onFailure(error: ApiError) {
        callback.onError(error)
    }

    override fun onSuccess(requestBody: PopupConfigData) {
        callback.onSuccess(requestBody)
    }
}
