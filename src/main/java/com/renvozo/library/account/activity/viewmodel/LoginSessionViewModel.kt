/*
 * Activity-scoped holder that lets fragments share one LoginSession; it must be set before any
 * fragment reads it.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renvozo.library.account.util.login.LoginSession

class LoginSessionViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var loginSession: LoginSession
}
