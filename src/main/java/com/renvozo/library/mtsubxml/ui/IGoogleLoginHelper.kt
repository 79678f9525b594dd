package com.renvozo.library.mtsubxml.ui

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * Google sign-in for the subscription windows, made by the Google module's
 * GoogleLoginHelperFactory (loaded by name; without that module there is none). It follows the
 * screen's lifecycle.
 */
interface IGoogleLoginHelper : DefaultLifecycleObserver {

    /** Starts the Google sign-in; the result goes to the [Callback] the factory was given. */
    fun requestLogin()

    /** What the screen hears of the sign-in (nothing it must answer). */
    interface Callback {
        fun onLoginSuccess(googleUserId: String) {}

        fun onLoginFailed() {}
    }
}
