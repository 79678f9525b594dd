/*
 * Fills a request parameter map with account, device, app and locale values. addCommonParams is
 * the entry point and calls the helpers here, which read the package manager, telephony service
 * and default locale through BaseApplication's context, so the application must already exist.
 */
package com.renvozo.dalvovia.network

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import analytics.core.Teemo
import app.core.util.NetworkUtil
import com.renvozo.finance.utils.DeviceUtil
import com.renvozo.library.application.BaseApplication
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.init.account.AccountHelper
import java.util.Locale

/**
 * 添加公共参数
 */


object CommonParams {

    enum class Carrier(var type: Int, var title: String) {
        UNKNOWN(0, "未知"), CMCC(1, "中国移动"), CUCC(2, "中国联通"), CTCC(3, "中国电信"), OTHER(4, "其他")
    }

    /**
     * Writes into and returns the same map it receives, overwriting any entries with these keys;
     * all values are read fresh on each call.
     */
    fun addCommonParams(paramsMap: MutableMap<String, String>): Map<String, String> {
        paramsMap["uid"] = AccountHelper.userId
        paramsMap["accessToken"] = AccountHelper.accessToken
        paramsMap["uuid"] = DALVOVIAApplication.uuid
        paramsMap["os"] = Build.VERSION.RELEASE
        paramsMap["platform"] = "android"
        paramsMap["model"] = Build.MODEL
        paramsMap["build"] = "10402"  //内部版本号
        paramsMap["carrier"] = getCarrier().title
        paramsMap["appName"] = getAppName()
        paramsMap["app_version"] = "1.4.2"  //外部版本号
        paramsMap["bundleId"] = getPackageName()
        paramsMap["language"] = getLanguage()
        // Calls Teemo.getGid twice; a null or empty gid becomes an empty string, otherwise its
        // toString text is sent.
        paramsMap["gnum"] =
            if (TextUtils.isEmpty(Teemo.getGid())) "" else Teemo.getGid().toString()
        paramsMap["net_type"] = getNetType()
        paramsMap["is_root"] = if (DeviceUtil.isRooted()) "1" else "0"
        paramsMap["device_build"] = Build.ID
        paramsMap["device_marker"] = Build.MANUFACTURER
        paramsMap["device_brand"] = Build.BRAND
        return paramsMap
    }

    fun getPackageName(): String {
        return getPackageInfo().packageName
    }

    /**
     * The label is loaded through the package manager and then cast; the !! and the cast require
     * applicationInfo to be present and the label to be a plain String.
     */
    fun getAppName(): String {
        return getPackageInfo().applicationInfo!!.loadLabel(
            BaseApplication.getApplication().packageManager
        ) as String
    }


    fun getPackageInfo(): PackageInfo {
        val manager = BaseApplication.getApplication().packageManager
        return manager.getPackageInfo(BaseApplication.getApplication().packageName, 0)
    }

    /**
     * Matches the SIM operator code by substring; e.g. "46001" yields CUCC, an unmatched code
     * yields OTHER, and an empty code or any exception yields UNKNOWN.
     */
    fun getCarrier() = try {
        val tm =
            BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = tm.simOperator
        if (TextUtils.isEmpty(operator)) {
            Carrier.UNKNOWN
        } else if ((operator.contains("46000") || operator.contains("46002") || operator.contains("46007"))) {
            Carrier.CMCC
        } else if ((operator.contains("46001") || operator.contains("46006"))) {
            Carrier.CUCC
        } else if ((operator.contains("46003") || operator.contains("46005"))) {
            Carrier.CTCC
        } else {
            Carrier.OTHER
        }
    } catch (e: Exception) {
        Carrier.UNKNOWN
    }


    /**
     * Only Chinese is remapped: zh with country CN or CHN (any case) or with no country becomes
     * zh-Hans, and zh with any other country, such as TW, becomes zh-Hant; other languages pass
     * through unchanged.
     */
    fun getLanguage(): String {
        var language = Locale.getDefault().language
        if (!TextUtils.isEmpty(language)) {
            if ("zh" == language) {
                val country = Locale.getDefault().country
                if (TextUtils.isEmpty(country) || (country.equals(
                        "cn",
                        ignoreCase = true
                    ) || country.equals(
                        "chn",
                        ignoreCase = true
                    ))
                ) {
                    language = "zh-Hans"
                } else {
                    language = "zh-Hant"
                }
            }
        } else {
            language = ""
        }
        return language
    }

    fun getNetType(): String {
        return NetworkUtil.getNetworkType(BaseApplication.getApplication()).toString()
    }


}
