/*
 * Fetches the current login user from the server, stores it locally and refreshes the token, then
 * reports to a listener on the main thread. Both entry points share this flow. They differ in the
 * check made before the request and in what they report on failure.
 */
package com.renvozo.library.account.api

import android.text.TextUtils
import account.api.MeltaZa
import account.api.LoginListener
import account.api.LoginStatusListener
import app.account.ui.AccountTokenStore
import app.account.ui.UserStore
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.application.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AccountNewCommonApi {

    /**
     *  获取最新的登录用户信息
     */
    @JvmStatic
    fun getNewestLoginUserInfo(
        callback: LoginListener?
    ) {
        // With no access token the request is skipped, and the listener gets "unlogin" right away
        // on the calling thread.
        if (TextUtils.isEmpty(MeltaZa.getAccessToken())) {
            callback?.onFailure("unlogin")
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            val apiResult = AccountCommonModel(BaseApplication.getApplication()).getLoginUser()

            if (apiResult.isSuccess) {
                // Saving the user and refreshing the token finish on IO before the listener runs,
                // so the listener sees the saved user.
                withContext(Dispatchers.IO) {
                    UserStore.saveUserInfo(
                        apiResult.data!!.user
                    )
                    AccountTokenStore.refreshToken()

                }
                callback?.onSuccess(apiResult.data!!)
            } else {
                callback?.onFailure("refresh fail.error:${apiResult.meta}")
            }
        }
    }

    /**
     * There is no token check here, so the server request is always made.
     */
    fun getLoginStatus(callback: LoginStatusListener) {
        GlobalScope.launch(Dispatchers.Main) {
            val apiResult = AccountCommonModel(BaseApplication.getApplication()).getLoginUser()

            if (apiResult.isSuccess) {
                withContext(Dispatchers.IO) {
                    UserStore.saveUserInfo(
                        apiResult.data!!.user
                    )
                    AccountTokenStore.refreshToken()

                }
                callback.onStatusChanged(true)
            } else {
                // On failure the status comes from MeltaZa.isLoggedIn() rather than false, so a
                // failed request alone does not report logged out.
                callback.onStatusChanged(MeltaZa.isLoggedIn())
            }
        }
    }
}
