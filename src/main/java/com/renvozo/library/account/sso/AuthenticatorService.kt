/*
 * Bound service that exposes an AccountAuthenticator's binder: onCreate builds the authenticator,
 * and onBind returns it for every intent.
 */
package com.renvozo.library.account.sso

import app.sdk.common.account.auth.AccountAuthenticator
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthenticatorService : Service() {

    lateinit var mAuthenticator: AccountAuthenticator

    override fun onBind(intent: Intent?): IBinder = mAuthenticator.iBinder

    override fun onCreate() {
        mAuthenticator = AccountAuthenticator(this)
    }
}
