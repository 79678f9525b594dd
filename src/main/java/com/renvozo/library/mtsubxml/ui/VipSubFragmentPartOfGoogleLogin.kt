package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.subscription.bridge.config.AppConfig
import app.vip.dialog.GoogleLoginHelperFactory
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil

/**
 * Partial Google login flow for fragments：
 *
 * - Provides applicable check and attachment logic for loginHelper
 *
 */
internal class VipSubFragmentPartOfGoogleLogin : IGoogleLoginHelper.Callback {

    var loginHelper: IGoogleLoginHelper? = null

    // The submit waiting for the Google login; it runs with the Google user id once the login succeeds.
    private var pendingSubmit: ((googleUserId: String) -> Unit)? = null

    /**
     * If a Google login helper is attached, requests the Google login and calls [block] with the Google user id when it
     * succeeds; otherwise [block] is called with the account id.
     */
    fun checkProductPaymentSubmit(block: (googleUserId: String) -> Unit) {
        //Want to log into Google account?
        val loginWithGoogle = loginHelper != null
        // The Google path is only taken when attachLoginHelper created a helper, and asks it to start login.
        if (loginWithGoogle) {
            { googleId: String -> block(googleId) }.also {
                pendingSubmit = it
                loginHelper?.requestLogin()
            }
        } else {
            // Without a Google login helper, block runs right away with the account user id or gid.
            block(AccountsBaseUtil.getUserIdOrGid())
        }
    }

    override fun onLoginSuccess(googleUserId: String) {
        pendingSubmit?.also { pendingSubmit = null }?.invoke(googleUserId)
    }

    /**
     * This method checks if the Google Sign-In feature is enabled in the application by evaluating the configuration settings.
     * If the feature is enabled, an instance of the IGoogleLoginHelper interface is attached to the fragment's lifecycle,
     * allowing for the integration of Google Sign-In functionality within the fragment.
     */
    fun attachLoginHelper(lifecycle: Lifecycle, fragment: Fragment) {
        //Check if enable Google login, if enabled, attach the IGoogleLoginHelper interface to the lifecycle.
        val googleConfig = AppConfig.isGoogleLoginEnabled() && AppConfig.googleClientId.isNotEmpty()
        if (googleConfig) {
            try {
                // Loaded by name so the Google module can be absent. The class needs a public
                // no-arg constructor for newInstance.
                val clazz = Class.forName("com.renvozo.library.mtsubgms.TalneNixGoogleLoginHelperCreator")
                val instance = clazz.newInstance()
                // Any other type, or any exception while loading it, leaves loginHelper null.
                if (instance is GoogleLoginHelperFactory) {
                    // Registered as an observer so the helper follows the fragment's lifecycle.
                    instance.createLoginHelper(fragment, callback = this@VipSubFragmentPartOfGoogleLogin)
                        ?.also { loginHelper = it }
                        ?.let { lifecycle.addObserver(it) }
                }
            } catch (e: Exception) {
            }
        }
    }

}
