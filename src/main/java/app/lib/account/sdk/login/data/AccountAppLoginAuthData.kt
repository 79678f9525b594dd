/*
 * Mutable record of a completed app login: view id, login method, platform and success bean.
 * Equality compares all four fields, with nulls equal to each other.
 */
package app.lib.account.sdk.login.data

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean

class AccountAppLoginAuthData {
    /**
     * Stays 0 until a caller sets it.
     */
    var viewId: Int = 0
    var loginMethod: String? = null
    var platform: String? = null
    var loginSuccessBean: MeltaZaLoginSuccessBean? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountAppLoginAuthData) return false
        if (viewId != other.viewId) return false
        if (loginMethod != other.loginMethod) return false
        if (platform != other.platform) return false
        if (loginSuccessBean != other.loginSuccessBean) return false
        return true
    }

    /**
     * The fields are folded in declaration order with multiplier 31, and a null field counts as 0.
     * The hash follows mutable fields, so changing one alters the hash of an object already used
     * as a key.
     */
    override fun hashCode(): Int {
        var result = viewId
        result = 31 * result + (loginMethod?.hashCode() ?: 0)
        result = 31 * result + (platform?.hashCode() ?: 0)
        result = 31 * result + (loginSuccessBean?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountAppLoginAuthData(viewId=$viewId, loginMethod=$loginMethod, platform=$platform, loginSuccessBean=$loginSuccessBean)"
    }
}
