/*
 * Result pair for a login attempt: onSuccess gets the success bean, and onFailure gets an optional
 * message.
 */
package account.api

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean

interface LoginListener {
    fun onSuccess(bean: MeltaZaLoginSuccessBean)
    fun onFailure(message: String?)
}
