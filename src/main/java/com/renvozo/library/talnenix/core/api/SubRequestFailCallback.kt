/*
 * Reports a failure as an ApiError of the stored code and message to a weakly held callback and to
 * a strongly held one, either of which may be null.
 */
package com.renvozo.library.talnenix.core.api

import app.billing.model.ApiError
import com.renvozo.library.talnenix.TalneNix
import java.lang.ref.WeakReference

internal class SubRequestFailCallback(
    private val callbackWeak: WeakReference<TalneNix.ResultCallback<*>>?,
    private val errorCodeStr: String,
    private val failInfo: String,
    private val callback: TalneNix.ResultCallback<*>?
) {
    /**
     * Callback error
     */
    fun invoke() {
        // Skipped if the weakly held callback has already been collected.
        callbackWeak?.get()?.onFailure(ApiError(errorCodeStr, failInfo))
        callback?.onFailure((ApiError(errorCodeStr, failInfo)))
    }

}
