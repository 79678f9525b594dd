/*
 * Builds cookie strings for a web session from an access token, an expiry and an auth bean, and
 * writes them to a WebView CookieManager under the bean's host. writeCookies calls the three
 * builders, and every cookie carries the same expires value. Equality and hashing use all three
 * constructor values.
 */
package account.cookie

import account.api.MeltaZa
import android.webkit.CookieManager
import com.renvozo.library.account.bean.AccountAuthBean
import com.renvozo.library.account.util.MeltaZaLog

class SessionCookie(val tokenExpire: String?, val accessToken: String?, val authBean: AccountAuthBean.AuthBean) {

    fun buildClientIdCookie(): String {
        // The value is read from MeltaZa.getClientId() on each call, not from authBean. A null
        // tokenExpire is rendered by the template, so the string ends in "expires=null".
        return "__mt_account_client_id__=${MeltaZa.getClientId()}; expires=$tokenExpire"
    }

    fun buildClientCookie(): String? {
        // Returns null when the bean's client_id is null or empty, and writeCookies then skips
        // this cookie.
        return if (authBean.client_id != null && authBean.client_id.isNotEmpty()) {
            "__mt_client_id__=${authBean.client_id}; expires=$tokenExpire"
        } else {
            null
        }
    }

    fun buildTokenCookie(): String {
        return "__mt_access_token__=$accessToken; expires=$tokenExpire"
    }

    fun writeCookies(commonCookieManager: CookieManager) {
        // The token cookie is always written. The client cookie and the client id cookie follow,
        // each only when present.
        commonCookieManager.setCookie(authBean.host, buildTokenCookie())
        val client = buildClientCookie()
        if (client != null) {
            commonCookieManager.setCookie(authBean.host, client)
        }
        if (!MeltaZa.getClientId().isNullOrEmpty()) {
            commonCookieManager.setCookie(authBean.host, buildClientIdCookie())
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("Write Cookie !Host=" + authBean.host)
        }
    }

    override fun toString(): String {
        return "{tokenExpire:$tokenExpire,webToken:$accessToken,$authBean}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionCookie) return false
        if (tokenExpire != other.tokenExpire) return false
        if (accessToken != other.accessToken) return false
        if (authBean != other.authBean) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, which agrees with equals treating two nulls as equal.
        var result = tokenExpire?.hashCode() ?: 0
        result = 31 * result + (accessToken?.hashCode() ?: 0)
        result = 31 * result + authBean.hashCode()
        return result
    }
}
