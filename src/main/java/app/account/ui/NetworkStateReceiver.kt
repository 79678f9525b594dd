/*
 * Listens to connectivity changes for the account library and publishes mobile-data connectivity
 * through NETWORK_LIVE_DATA. register creates at most one instance, and only when
 * ACCESS_NETWORK_STATE is granted; it then initializes QuickLoginNetworkMonitor, and later calls
 * only update the refresh flag. Each availability or loss event passes through checkNetworkState.
 * That method refreshes configuration once on the first connected event while the flag is set,
 * posts the connected state only for networks seen as mobile data, and always updates the network
 * type.
 */
package app.account.ui

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.MeltaZaConfigurationUtil
import com.renvozo.library.account.util.MeltaZaLog
import java.util.HashMap

class NetworkStateReceiver(
    private var application: Application,
    private var mNeedsRefresh: Boolean
) : ConnectivityManager.NetworkCallback() {

    private val mConnectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Maps a network handle to its transport flag; entries are added only for mobile-data networks
     * on API 23+, so onLost can tell whether the lost network was mobile data.
     */
    private val mTransportMap = HashMap<Long, Boolean>()

    private fun checkNetworkState(isMobileData: Boolean?, isConnected: Boolean?) {
        // The flag is cleared before refreshing, so each register request with needsRefresh true
        // causes at most one configuration refresh.
        if (isConnected == true && mNeedsRefresh) {
            mNeedsRefresh = false
            MeltaZaConfigurationUtil.refreshConfiguration(application)
        }
        if (isMobileData == true) {
            MeltaZaLog.debug("$TAG: checkNetworkState $isConnected")
            // postValue lets this run from any thread; a null connected state is published as
            // false.
            NETWORK_LIVE_DATA.postValue(isConnected ?: false)
        }
        DeviceInfo2.updateNetworkType(application)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("$TAG: onAvailable $network")
        }
        val networkCapabilities = mConnectivityManager.getNetworkCapabilities(network)
        // Both values are null when capabilities are unavailable, and checkNetworkState then
        // treats the network as neither mobile nor connected.
        val isMobileData = networkCapabilities?.hasTransport(0)
        val isConnected = networkCapabilities?.hasCapability(12)
        if (isMobileData == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTransportMap[network.networkHandle] = isMobileData
        }
        checkNetworkState(isMobileData, isConnected)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("$TAG: onLost")
        }
        val isMobileData: Boolean? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A network not recorded in onAvailable yields null here, so its loss posts
                // nothing to NETWORK_LIVE_DATA; below API 23 a loss is never treated as mobile.
                mTransportMap[network.networkHandle]
            } else {
                false
            }
        checkNetworkState(isMobileData, false)
    }

    companion object {

        private const val TAG = "AccountNetworkStateReceiver"

        val NETWORK_LIVE_DATA = MutableLiveData<Boolean>()

        var INSTANCE: NetworkStateReceiver? = null

        /**
         * 注册网络状态回调
         *
         * @param context 上下文
         * @param needsRefresh 是否需要刷新配置
         */
        @Synchronized
        fun register(context: Context, needsRefresh: Boolean) {
            val application = context.applicationContext as Application
            // An existing instance only takes the new refresh flag; no second callback is
            // registered.
            if (INSTANCE != null) {
                INSTANCE?.mNeedsRefresh = needsRefresh
                return
            }
            try {
                val connectivityManager =
                    application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val hasPermission = ContextCompat.checkSelfPermission(
                    application,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) == PackageManager.PERMISSION_GRANTED
                if (hasPermission) {
                    INSTANCE = NetworkStateReceiver(application, needsRefresh).also {
                        connectivityManager.registerNetworkCallback(
                            NetworkRequest.Builder().build(),
                            it
                        )
                    }
                    QuickLoginNetworkMonitor.init(context)
                } else if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug("$TAG has no permission")
                }
            } catch (e: Exception) {
                // If registerNetworkCallback throws, the assignment never completes and INSTANCE
                // stays null, so a later register call tries again.
                AccountLogReport.report(
                    AccountLogReport.Level.E,
                    AccountLogReport.Sense.QUICK_LOGIN,
                    AccountLogReport.Field.ERROR_INFO,
                    "$TAG#registerNetworkCallback",
                    e.toString()
                )
            }
        }
    }
}
