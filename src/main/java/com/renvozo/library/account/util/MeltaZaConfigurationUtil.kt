/*
 * Keeps the area code and last-seen app language, and refreshes account configuration in the
 * background. refreshConfiguration fetches the server config on the IO dispatcher, saves it and
 * applies its collect and login-history flags. It then runs phone pre-fetch and network-state
 * registration whether or not the fetch succeeded. On a language change it backfills and checks
 * the current history entry's device password, then reloads the switch-account history list. Both
 * methods launch on GlobalScope and return at once, so callers get no completion signal.
 */
package com.renvozo.library.account.util

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.activity.model.SwitchAccountModel
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import account.api.MeltaZa
import app.account.config.AccountConfig
import app.account.ui.AccountUserStore
import app.account.ui.NetworkStateReceiver
import app.account.ui.UserHistoryStore
import app.login.helper.QuickLoginHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MeltaZaConfigurationUtil {
    // 国家码
    var areaCode: String? = "86"

    // 当前语言
    @JvmStatic
    var appLanguage: String = ""

    @JvmStatic
    fun fetchAreaCode(applicationContext: Application) {
        GlobalScope.launch {
            // If the response has no data or no phone_cc entry, the chain yields null and areaCode
            // becomes null rather than keeping its previous value.
            areaCode = AccountCommonModel(applicationContext).getAreaCode().data?.get("phone_cc")?.asString
        }
    }

    @JvmStatic
    fun refreshConfiguration(context: Context) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.i("refreshConfiguration ...")
        }
        // The coroutine captures only the application context, not the context passed in.
        val application = context.applicationContext as Application
        GlobalScope.launch(Dispatchers.IO) {
            //获取并保存后台配置
            val accountCommonModel = AccountCommonModel(application)
            val result = accountCommonModel.getAppConfig()
            val isSuccess = result.isSuccess
            if (isSuccess) {
                val data = result.data
                if (null != data) {
                    AccountConfig.saveConfig(application, data)
                    // This can only switch collection off. When collection is already disabled,
                    // the server flag is ignored. When it is enabled, it stays on only if
                    // allow_collect is 1.
                    if (MeltaZa.isDataCollectEnabled()) {
                        MeltaZa.setDataCollectEnabled(data.allow_collect == 1)
                    }
                    if (data.open_login_history == 0) {
                        UserHistoryStore.clearLoginHistory()
                    }
                }
            }
            //预取号
            QuickLoginHelper.preGetPhone(application, 0)
            //刷新网络状态
            NetworkStateReceiver.register(application, !isSuccess)
            //修改语言校验设备密码
            val language = AccountLanauageUtil.getCurrentLanguage()
            // appLanguage is updated before the password checks, so a language change is handled
            // once even when the branch returns early below.
            if (!TextUtils.equals(appLanguage, language)) {
                appLanguage = language
                val historyBean: MeltaZaUserHistoryBean? = AccountUserStore.getCurrentHistoryBean()
                if (historyBean != null && TextUtils.isEmpty(historyBean.devicePassword)) {
                    val storedDevicePassword = AccountUserStore.getStoredDevicePassword()
                    if (!TextUtils.isEmpty(storedDevicePassword)) {
                        historyBean.devicePassword = storedDevicePassword
                        UserHistoryStore.saveUserHistory(historyBean)
                    }
                }
                if (historyBean != null && !TextUtils.isEmpty(historyBean.devicePassword)) {
                    accountCommonModel.checkDevicePassword(historyBean)
                } else {
                    if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                        MeltaZaLog.debug("checkDevicePassword invalid password")
                    }
                    // Returning here skips the history-list refresh, while appLanguage already
                    // holds the new language.
                    return@launch
                }

                //通知切换账号model刷新
                SwitchAccountModel(application).getAvailableHistoryBeanList(false)
            }
        }
    }
}
