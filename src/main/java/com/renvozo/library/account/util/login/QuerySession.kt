/*
 * Holds the state of an account lookup screen that either logs in or binds an account, chosen by
 * queryType, and derives string resource ids for the hint and switch button, plus a verification
 * source number, from that type. The caller stores it in an Intent with serialize and the next
 * screen restores it with deSerialize, so its fields travel through Java serialization. Any
 * queryType other than TYPE_LOGIN_METHOD is handled as a bind query.
 */
package com.renvozo.library.account.util.login

import android.content.Intent
import com.renvozo.library.account.R
import java.io.Serializable

class QuerySession(val queryType: Int) : Serializable {

    var accountId: String? = null
    var accountName: String? = null
    var phone: String? = null
    var areaCode: String? = null

    var queryPageTitle: Int = 0
    private var queryPageHint: Int = 0
    var queryPageBtnTitle: Int = 0
    private var queryPageSwitchBtnTitle: Int = 0

    /**
     * Only bind queries get title and button resources here; for a login query these stay 0.
     */
    init {
        if (queryType == TYPE_BIND_METHOD) {
            queryPageTitle = R.string.meltaza_query_bind_method
            queryPageHint = R.string.meltaza_please_input_bind_account_id
            queryPageBtnTitle = R.string.meltaza_login_submit
            queryPageSwitchBtnTitle = R.string.meltaza_account_bind_by_name
        }
    }

    /**
     * byName picks the account-name hint over the account-id hint, then the type picks login or
     * bind wording.
     */
    fun getQueryHint(byName: Boolean): Int {
        return if (!byName) {
            if (queryType == TYPE_LOGIN_METHOD) {
                R.string.meltaza_please_input_account_id
            } else {
                R.string.meltaza_please_input_bind_account_id
            }
        } else {
            if (queryType == TYPE_LOGIN_METHOD) {
                R.string.meltaza_please_input_account_name
            } else {
                R.string.meltaza_please_input_bind_account_name
            }
        }
    }

    /**
     * byId true gives the "by id" label; otherwise the "by name" label, each worded for login or
     * bind.
     */
    fun getQueryPageSwitchBtnTitle(byId: Boolean): Int {
        return when {
            byId -> {
                if (queryType == TYPE_LOGIN_METHOD) {
                    R.string.meltaza_account_query_by_id
                } else {
                    R.string.meltaza_account_bind_by_id
                }
            }
            queryType == TYPE_LOGIN_METHOD -> {
                R.string.meltaza_account_query_by_name
            }
            else -> {
                R.string.meltaza_account_bind_by_name
            }
        }
    }

    // Verification source: 4 for login queries, 5 for bind queries
    fun getVerifyFrom(): Int {
        return if (queryType == TYPE_LOGIN_METHOD) {
            4
        } else {
            5
        }
    }

    fun serialize(intent: Intent) {
        intent.putExtra(KEY, this)
    }

    companion object {

        const val TYPE_LOGIN_METHOD = 0
        const val TYPE_BIND_METHOD = 1

        private const val KEY = "query_session"

        @JvmStatic
        fun deSerialize(intent: Intent): QuerySession? {
            return intent.getSerializableExtra(KEY) as QuerySession?
        }
    }
}
