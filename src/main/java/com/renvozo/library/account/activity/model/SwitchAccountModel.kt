/*
 * Builds the list of saved accounts that can be switched to, checked against the server. It reads
 * the stored account history and sends every non-empty device password to the check endpoint in
 * one signed request. Each server record refreshes the matching entry's VIP state, login history,
 * login methods, name and avatar. Entries the server did not return are disabled, except the
 * current user's. Changed entries are persisted through UserHistoryStore. parseResponseBeans turns
 * the response, an array or a single object, into a list.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import com.google.gson.JsonElement
import com.renvozo.library.account.api.handleHttpException
import com.renvozo.library.account.bean.MeltaZaCheckDevicePwdBean.ResponseBean
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.util.MeltaZaLog
import account.api.MeltaZa
import account.network.AccountApiService
import account.network.RetrofitProvider
import account.signing.ApiRequests
import app.account.ui.AccountUserStore
import app.account.ui.GsonUtil
import app.account.ui.UserHistoryStore
import app.account.ui.UserStore
import java.util.Collections

class SwitchAccountModel(val application: Application) {

    /**
     * Returns null when the history is missing or empty, and otherwise a list that may be empty;
     * when vipFilter is true, accounts other than the current one must be both enabled and VIP.
     */
    suspend fun getAvailableHistoryBeanList(vipFilter: Boolean): java.util.ArrayList<MeltaZaUserHistoryBean>? {
        val userHistoryList = AccountUserStore.userHistoryList()
                ?: return null

        if (userHistoryList.isEmpty()) {
            return null
        }

        val currentUid = MeltaZa.getUid()

        // Keyed by device password; if two entries share a password, the later one replaces the
        // earlier in the map, although both values still go into devicePasswordList.
        val devicePasswordToHistoryBeanMap = HashMap<String, MeltaZaUserHistoryBean>()
        val uidList = ArrayList<String>()
        val devicePasswordList = ArrayList<String>()

        // uidList is only used in the debug log line below.
        userHistoryList.forEach { bean ->
            uidList.add(bean.uid)
            // Entries without a password get no map entry, so they are neither updated nor
            // disabled, but they still reach the final filter.
            bean.getDevicePassword(false)?.takeIf { it.isNotEmpty() }?.also {
                devicePasswordToHistoryBeanMap[it] = bean
                devicePasswordList.add(it)
            }
        }

        val service = RetrofitProvider.getService(MeltaZa.getServerUrl(), AccountApiService::class.java)
        val url = MeltaZa.getServerUrl() + "/common/check_device_login_pwd_list"
        val params = ApiRequests.buildCommonParams(MeltaZa.getAccessToken()).apply {
            // The whole password list is sent as one JSON string under device_login_pwd.
            val devicePasswordListJson = GsonUtil.toJson(devicePasswordList)
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.log("checkDevicePassword uid $uidList")
            }
            put("device_login_pwd", devicePasswordListJson)
        }
        val accessToken = MeltaZa.getAccessToken()
        // The parameter map is signed only after device_login_pwd has been added to it.
        ApiRequests.addParamsSign(url, accessToken, params, true)
        val devicePwdResult = handleHttpException(application, "SwitchAccountModel#getAvailableHistoryBeanList") {
            service.checkDeviceLoginPwdList(accessToken, params)
        }

        val availableList = ArrayList<MeltaZaUserHistoryBean>()

        if (devicePwdResult.isSuccess) {
            parseResponseBeans(devicePwdResult.data)?.also { responseBeans ->
                for (responseBean in responseBeans) {
                    // remove() both finds the entry and marks it matched, so what remains in the
                    // map afterwards was not returned; records with unknown passwords are skipped.
                    val historyBean = devicePasswordToHistoryBeanMap.remove(responseBean.deviceLoginPwd) ?: continue
                    historyBean.vip = responseBean.vip
                    historyBean.isRefreshVip = true
                    historyBean.loginHistory = responseBean.loginHistory
                    historyBean.loginMethodList = responseBean.loginMethodList

                    // The store is written only when name, avatar or enabled state changed; VIP
                    // and history updates alone stay on the in-memory bean.
                    if (historyBean.screen_name != responseBean.screenName || historyBean.avatar != responseBean.avatar || !historyBean.isEnabled) {
                        historyBean.screen_name = responseBean.screenName
                        historyBean.avatar = responseBean.avatar
                        historyBean.isEnabled = true

                        // Keeps the signed-in user's own profile in step with the refreshed
                        // history entry.
                        if (historyBean.uid == currentUid) {
                            UserStore.updateScreenNameAndAvatar(responseBean.screenName, responseBean.avatar)
                        }
                        UserHistoryStore.save(historyBean)
                    }
                }
            }
            // The current user's entry stays enabled even when the server did not confirm it.
            for (historyBean in devicePasswordToHistoryBeanMap) {
                if (historyBean.value.isEnabled && historyBean.value.uid != currentUid) {
                    historyBean.value.isEnabled = false
                    UserHistoryStore.save(historyBean.value)
                }
            }

            for (bean in userHistoryList) {
                // The current account is always kept. For example, an enabled non-VIP entry is
                // kept when vipFilter is false and dropped when it is true.
                if (bean.uid == currentUid || (bean.isEnabled && !(vipFilter && !bean.isVip))) {
                    availableList.add(bean)
                }
            }
        } else if (devicePwdResult.meta.code < 0) {
            userHistoryList.forEach {
                if (it.uid == currentUid) {
                    availableList.add(it)
                }
            }
        }

        return availableList
    }

    /**
     * A null input gives null. An array is parsed as a list. A single object becomes a one-element
     * list, or null if it parses to null.
     */
    fun parseResponseBeans(data: JsonElement?): List<ResponseBean>? {
        if (data == null) {
            return null
        }
        return if (data.isJsonArray) {
            GsonUtil.fromJsonToList(data.toString(), ResponseBean::class.java)
        } else {
            val responseBean = GsonUtil.fromJson(data.toString(), ResponseBean::class.java)
            if (responseBean == null) null else Collections.singletonList(responseBean)
        }
    }

}
