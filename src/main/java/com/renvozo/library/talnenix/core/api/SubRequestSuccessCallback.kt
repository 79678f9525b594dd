/*
 * Delivers the stored value to onSuccess of a weakly held callback, then of a strongly held one,
 * skipping whichever is null.
 */
package com.renvozo.library.talnenix.core.api

import com.renvozo.library.talnenix.TalneNix
import java.lang.ref.WeakReference

internal class SubRequestSuccessCallback<T>(
    private val callbackWeak: WeakReference<TalneNix.ResultCallback<T>>?,
    private val requestBody: T,
    private val callback: TalneNix.ResultCallback<T>?
) {
    /**
     * Callback success
     */
    fun invoke() {
        // No call is made if the weak referent is already gone.
        callbackWeak?.get()?.onSuccess(requestBody)
        callback?.onSuccess((requestBody))
    }

}
