/*
 * Suspend calls to log in with credentials, fetch user info and check account state, each scoped
 * and returning the result's meta part.
 */
package account.remote

import com.renvozo.library.account.bean.AccountApiResult

abstract class RemoteAccountApi {

    abstract suspend fun loginWithCredentials(
        account: String,
        password: String,
        scope: String,
        extra: String?
    ): AccountApiResult.MetaBean

    abstract suspend fun fetchUserInfo(scope: String): AccountApiResult.MetaBean

    abstract suspend fun checkAccountState(
        account: String,
        uid: String,
        scope: String
    ): AccountApiResult.MetaBean
}
