/*
 * Watches connectivity and asks QuickLoginHelper to pre-fetch the phone number when the device
 * comes online and the detected operator differs from OperatorHelper.getOperator(). One private
 * instance observes NetworkStateReceiver.NETWORK_LIVE_DATA forever after init registers it on the
 * main thread. The companion's flags are shared by every caller and decide whether each fetch
 * happens. A change seen while a login is running stays in networkChanged and is replayed when
 * setLoginInProgress turns false. getNetworkType separately reports which transports are usable,
 * as a numeric code.
 */
package com.renvozo.library.account.quicklogin

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.account.ui.NetworkStateReceiver
import app.account.ui.OperatorHelper
import app.login.helper.QuickLoginHelper
import com.renvozo.library.account.util.MeltaZaLog

class QuickLoginNetworkMonitor private constructor(): Observer<Boolean> {
    companion object {
        private val instance = QuickLoginNetworkMonitor()
        private var application : Application? = null
        /**
         * 是否允许监听网络变化主动查询手机号
         */
        private var retryEnabled: Boolean = false
        private var networkChanged:Boolean = false
        private var loginInProgress : Boolean = false
        private var networkAvailable:Boolean = false

        @JvmStatic
        fun init(context: Context): Unit {
            // init must run first: onNetworkChanged reads application, and while it is null no
            // pre-fetch is made.
            application = context.applicationContext as Application
            val currentLooper = Looper.myLooper()
            // LiveData.observeForever must be called on the main thread, so a call from another
            // thread posts the registration to the main looper.
            if (currentLooper != Looper.getMainLooper()) Handler(Looper.getMainLooper()).post { registerNetworkObserver() }
            else NetworkStateReceiver.NETWORK_LIVE_DATA.observeForever(instance)

        }

        private fun safeGetCapabilities(connectivityManager: ConnectivityManager, network: Network): NetworkCapabilities? {
            // Any exception from the system call counts as no capabilities, so that network is
            // skipped instead of ending the scan.
            return try {
                connectivityManager.getNetworkCapabilities(network)
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun getNetworkType(context: Context): Int {
            val hasChangePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
            val hasNetworkStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
            // Without both permissions the method returns -2 and never queries the system.
            if (hasChangePermission &&  hasNetworkStatePermission) {
                val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                var isWifiAvailable = false
                var isMobileDataAvailable = false
                cm.allNetworks.forEach { network: Network ->
                    val networkCapabilities = safeGetCapabilities(cm, network)
                        if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                            // A network with both transports counts as Wi-Fi only, because when
                            // takes the first matching branch.
                            when {
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> isWifiAvailable = true
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> isMobileDataAvailable = true
                            }
                        }
                }

                // No cellular network with internet was found, so fall back to whether mobile data
                // is switched on. Below API 26, or on any throwable, the flag stays false.
                if (!isMobileDataAvailable) {
                    try {
                        val tm = context.getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            isMobileDataAvailable = tm.isDataEnabled
                        }
                    } catch (e: Throwable) {
                    }
                }
                // Codes: 3 for both, 2 for Wi-Fi only, 1 for mobile only, 0 for neither. For
                // example, Wi-Fi connected with mobile data switched on but not connected gives 3.
                return if (isWifiAvailable && isMobileDataAvailable) 3
                else if (isWifiAvailable) 2 else if (isMobileDataAvailable) 1 else 0
            }
            return -2
        }

        @JvmStatic
        fun setLoginInProgress(isInProgress : Boolean)
        {
            val wasInProgress = loginInProgress
            loginInProgress = isInProgress
            // Only a true-to-false transition replays the last network state, so a fetch skipped
            // during login can still happen; a second false in a row replays nothing.
            if (wasInProgress && !isInProgress)
            {
                instance.onNetworkChanged(networkAvailable)
            }
        }


        @JvmStatic
        fun getLoginInProgress():Boolean{
            return loginInProgress
        }

        @JvmStatic
        fun setRetryEnabled(enabled : Boolean){retryEnabled =enabled}

        @JvmStatic
        fun registerNetworkObserver()
        {
            NetworkStateReceiver.NETWORK_LIVE_DATA.observeForever(instance)
        }
    }

    override fun onChanged(hasNetwork: Boolean) {
        onNetworkChanged(hasNetwork)
    }

    fun onNetworkChanged(hasNetwork: Boolean) {
        // Stored even when offline, so setLoginInProgress can replay the latest value.
        networkAvailable = hasNetwork
        if (!hasNetwork) {
            //无网络，无需进行联网操作
            return
        }
        //只有网络间切换才主动获取手机号
        networkChanged = OperatorHelper.getOperator() != OperatorHelper.detectMobileOperator(application) || networkChanged

        // When retryEnabled is true, every online notification can trigger a fetch, not only
        // operator changes.
        if (!retryEnabled && !networkChanged) {
            return
        }

        // Returning here leaves networkChanged set, so the fetch runs when
        // setLoginInProgress(false) replays the state.
        if (loginInProgress) {
            //登录进行中，无需重新请求
            return
        }

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("AccountNetworkStateReceiver retry to get phone from network changed")
        }
        application?.let { QuickLoginHelper.preGetPhone(it,1) }
        // Cleared even when application was null and no fetch was made.
        networkChanged = false
    }
}
