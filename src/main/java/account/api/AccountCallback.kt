package account.api

import androidx.annotation.MainThread
import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelPair

interface AccountCallback {
    // Optional; does nothing unless overridden.
    @MainThread
    fun onLogin(event: ActivityLabelPair) {
    }

    // Optional; does nothing unless overridden.
    @MainThread
    fun onRegister(event: ActivityLabelArgs) {
    }

    /**
     * The only required method, called from a MAIN-mode subscriber.
     */
    fun onError(e: Exception)
}
