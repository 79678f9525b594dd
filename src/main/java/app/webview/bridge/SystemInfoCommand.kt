package app.webview.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowInsets

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.renvozo.webview.core.CommonWebView

import app.webview.js.BaseScript
import app.webview.media.WebViewUtils
import app.info.AppInfo2

import kotlin.math.max

class SystemInfoCommand(
    activity: Activity,
    private val commonWebView:CommonWebView,
    protocolUri: Uri
) : BaseScript(activity, commonWebView, protocolUri) {

    /**
     * Companion state is shared by every instance, so the operator cache below is process-wide
     * rather than per command.
     */
    companion object {
        // Cache for network operator name
        private var networkOperatorName: String? = ""
        /**
         * Starting at 0 makes the first getNetworkOperator call always query TelephonyManager.
         */
        private var lastOperatorTime = 0L
        /**
         * Read once, on first access to the companion, and reused for every later response.
         */
        val appVersion = AppInfo2.getApkVersionName()
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * A bridge payload from the listener takes precedence; device info is collected only when
     * there is no listener or its jsBridge is null.
     */
    override fun execute():Boolean {
        val parsedResponse =
            commonWebView.mtCommandScriptListener?.jsBridge ?: collectSystemInfo()
        
        // Generate result with nested response
        val result = WebViewResult(
            handlerCode,
            Meta(),
            response = parsedResponse
        )
        evaluateJavascript(result)
        return true
    }

    /**
     * Checks if the specified permission is granted.
     * 
     * @param context Application or Activity context
     * @param permission Permission string to check
     * @return `true` if permission is granted, `false` otherwise
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Retrieves the network operator name.
     * 
     * Results cached to optimize performance.
     * 
     * @param context Application or Activity context
     * @return Network operator name, possibly `null` or empty if not available
     */
    fun getNetworkOperator(context: Context): String? {
        // Cache expires after 60 seconds to avoid frequent updates
        if (System.currentTimeMillis() - lastOperatorTime < 60 * 1000) {
            return networkOperatorName
        }
        
        // On any exception, the previously cached value is left in place and returned.
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            networkOperatorName = tm.networkOperatorName

            // The SIM operator name is used only when the network operator name is null or empty.
            if (networkOperatorName.isNullOrEmpty()) {
                @Suppress("DEPRECATION")
                networkOperatorName = tm.simOperatorName
            }
        } catch (_: Exception) {
            // Silently fail if unable to read operator information
        }

        // The timestamp is refreshed even after a failed or empty read, so that result is also
        // cached for 60 seconds.
        lastOperatorTime = System.currentTimeMillis()
        return networkOperatorName
    }

    /**
     * Determines the current network connection type.
     * 
     * Classifies network as: WiFi, 2G, 3G, 4G, 5G, Other, or No Connection.
     * 
     * @param context Application or Activity context
     * @return Network type string
     */
    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context): String {
        // Without ACCESS_NETWORK_STATE this reports "Other", the same value as an unrecognised
        // subtype, rather than "No Connection".
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return "Other"
        }

        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) 
            as ConnectivityManager
        
        // An exception from activeNetworkInfo is treated the same as having no active network.
        @Suppress("DEPRECATION")
        val netInfo: NetworkInfo? = try {
            cm.activeNetworkInfo
        } catch (_: Exception) {
            null
        }

        if (netInfo == null || !netInfo.isConnected) {
            return "No Connection"
        }

        // Wi-Fi is checked by type before the subtype switch, since subtypes only classify mobile
        // networks here.
        if (ConnectivityManager.TYPE_WIFI == netInfo.type) {
            return "WiFi"
        }

        @Suppress("DEPRECATION")
        return when (netInfo.subtype) {
            // IWLAN is grouped with LTE and reported as "4G".
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
            
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
            
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            
            else -> "Other"
        }
    }

    /**
     * Determines the device orientation (portrait or landscape).
     * 
     * @param resources Application resources for configuration information
     * @return Orientation string: "portrait" or "landscape"
     */
    @Suppress("DEPRECATION")
    fun getOrientation(resources: Resources): String {
        // Any orientation other than landscape, including undefined, is reported as "portrait".
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "landscape"
        } else {
            "portrait"
        }
    }

    /**
     * Calculates the safe area insets for the device display.
     * 
     * Accounts for status bars, navigation bars, and display cutouts (notches).
     * Returns HashMap containing the keys "left", "top", "right", "bottom", "width" and "height".
     * 
     * @param metrics Display metrics for screen density and size calculations
     * @return HashMap with safe area insets (in pixels)
     */
    @Suppress("DEPRECATION")
    fun getSafeArea(metrics: DisplayMetrics): HashMap<String, Int> {
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0

        // Below API 23 no insets are read, so all four stay 0 and only the WebView's own overflow
        // past the screen edges can produce a non-zero value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The WebView's insets can be null when it is not attached; the decor view's insets
            // are then used instead.
            val rootWindowInsets =
                commonWebView.rootWindowInsets ?: activity?.window?.decorView?.rootWindowInsets
            rootWindowInsets?.let { rootWindowInsets ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val navRect =
                        rootWindowInsets.getInsets(WindowInsets.Type.systemBars())

                    // Each edge takes the larger of the system bar and cutout insets, so content
                    // clears both.
                    rootWindowInsets.displayCutout?.let {
                        left = max(navRect.left, it.safeInsetLeft)
                        right = max(navRect.right, it.safeInsetRight)
                        top = max(navRect.top, it.safeInsetTop)
                        bottom = max(navRect.bottom, it.safeInsetBottom)
                    } ?: run {
                        left = navRect.left
                        right = navRect.right
                        top = navRect.top
                        bottom = navRect.bottom
                    }
                } else {
                    // Between API 23 and 27 there is no cutout API, so only the system window
                    // insets apply.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        rootWindowInsets.displayCutout?.let {
                            left = max(rootWindowInsets.systemWindowInsetLeft, it.safeInsetLeft)
                            right = max(rootWindowInsets.systemWindowInsetRight, it.safeInsetRight)
                            top = max(rootWindowInsets.systemWindowInsetTop, it.safeInsetTop)
                            bottom = max(
                                rootWindowInsets.systemWindowInsetBottom,
                                it.safeInsetBottom
                            )
                        } ?: run {
                            left = rootWindowInsets.systemWindowInsetLeft
                            right = rootWindowInsets.systemWindowInsetRight
                            top = rootWindowInsets.systemWindowInsetTop
                            bottom = rootWindowInsets.systemWindowInsetBottom
                        }
                    } else {
                        left = rootWindowInsets.systemWindowInsetLeft
                        right = rootWindowInsets.systemWindowInsetRight
                        top = rootWindowInsets.systemWindowInsetTop
                        bottom = rootWindowInsets.systemWindowInsetBottom
                    }
                }
            }
        }

        return buildSafeArea(metrics, left, right, top, bottom)
    }

    /**
     * Converts screen-edge insets into the part that actually overlaps this WebView. Example: a
     * full-screen 1080x2340 WebView at (0, 0) with top 80 and bottom 126 gives top 80, bottom 126
     * and height 2134. If the same WebView starts at y = 100, top becomes 0.
     */
    fun buildSafeArea(
        metrics: DisplayMetrics,
        left: Int,
        right: Int,
        top: Int,
        bottom: Int
    ): HashMap<String, Int> =
        HashMap<String, Int>().apply {
            val loc = IntArray(2)
            commonWebView.getLocationInWindow(loc)
            // Only the part of the inset that reaches past the WebView's position counts; if the
            // view already starts beyond it, the value is 0.
            put("left", if (loc[0] < left) left - loc[0] else 0)
            put("top", if (loc[1] < top) top - loc[1] else 0)
            // This is how far the view plus the inset extends past the screen width, or 0 if it
            // does not.
            put(
                "right",
                if (loc[0] + commonWebView.width + right > metrics.widthPixels) loc[0] + commonWebView.width + right - metrics.widthPixels else 0
            )
            put(
                "bottom",
                if (loc[1] + commonWebView.height + bottom > metrics.heightPixels) loc[1] + commonWebView.height + bottom - metrics.heightPixels else 0
            )
            // Must come after the four edge entries, because getValue throws when a key is absent.
            put("width",commonWebView.width-getValue("left")-getValue("right"))
            put("height",commonWebView.height-getValue("top")-getValue("bottom"))

        }


    /**
     * Calculates the status bar height.
     * 
     * @param resources Application resources
     * @return Status bar height in pixels, returns 0 if unable to retrieve
     */
    fun getStatusBarHeight(resources: Resources): Int {
        var result = 0
        // An identifier of 0 means the framework dimension was not found, and the height stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Collects comprehensive system information about the device.
     * 
     * Includes app info, device info, screen dimensions, permissions, network status, etc.
     * 
     * @return HashMap containing all system information
     */
    @Suppress("DEPRECATION")
    fun collectSystemInfo(): HashMap<String, Any> {
        val context = commonWebView.context
        val displayMetrics = commonWebView.screenDisplayMetrics
        val info = HashMap<String, Any>()

        info["brand"] = Build.BRAND
        info["model"] = Build.MODEL
        // This is the density scale factor, e.g. 2.75 for 440 dpi, not a pixel count.
        info["pixelRatio"] = displayMetrics.density

        info["screenWidth"] = displayMetrics.widthPixels
        info["screenHeight"] = displayMetrics.heightPixels

        info["windowWidth"] = commonWebView.width
        info["windowHeight"] = commonWebView.height

        var resources = context.resources

        info["statusBarHeight"] = getStatusBarHeight(resources)
        info["language"] = WebViewUtils.getLanguageCode()
        info["version"] = appVersion
        info["system"] = "Android ${Build.VERSION.RELEASE}"
        info["platform"] = "Android"
        info["fontSizeSetting"] = webView.settings.defaultFixedFontSize
        info["webViewVersion"] = "4.9.9"
        info["benchmarkLevel"] = -1
        // These entries are fixed constants and are not queried from the device.
        info["albumAuthorized"] = true
        info["notificationAlertAuthorized"] = false
        info["notificationBadgeAuthorized"] = false
        info["notificationSoundAuthorized"] = false

        // Safe area is measured against the same screen metrics reported as screenWidth and
        // screenHeight.
        info["safeArea"] = getSafeArea(displayMetrics)

        resources = context.resources
        info["theme"] = getThemeName(resources)
        info["enableDebug"] = CommonWebView.isWriteLog()
        info["deviceOrientation"] = getOrientation(context.resources)
        // In basic mode, every key from the other branch is still present with an empty or false
        // value, so the page always sees the same set of keys.
        if(CommonWebView.isBasicMode()){
            info["networkType"] = ""
            info["networkOperator"] = ""
            info["cameraAuthorized"] = false
            info["locationAuthorized"] = false
            info["locationReducedAccuracy"] = false
            info["microphoneAuthorized"] = false
            info["notificationAuthorized"] = false
            info["bluetoothEnabled"] = false
            info["locationEnabled"] = false
            info["wifiEnabled"] = false
        }else{
            info["bluetoothEnabled"] = isBluetoothEnabled(context)
            info["locationEnabled"] = isLocationEnabled(context)
            info["wifiEnabled"] = isWifiEnabled(context)

            info["cameraAuthorized"] = hasPermission(
                context,
                Manifest.permission.CAMERA
            )
            info["locationAuthorized"] = hasPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            info["locationReducedAccuracy"] = info["locationAuthorized"] == true && !hasPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            info["microphoneAuthorized"] = hasPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            )

            val notificationManager = NotificationManagerCompat.from(context)
            info["notificationAuthorized"] = notificationManager.areNotificationsEnabled()
            info["networkType"] = getNetworkType(context)
            // A null operator name is sent as an empty string, because the map holds only non-null
            // values.
            info["networkOperator"] = getNetworkOperator(context) ?: ""

        }


        return info
    }

    /**
     * Gets the current theme name of the device.
     * 
     * @param resources Application resources for configuration information
     * @return Theme string: "dark" or "light"
     */
    @Suppress("DEPRECATION")
    fun getThemeName(resources: Resources): String {

        // The mask isolates the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED and NO both report
        // "light".
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        return if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            "dark"
        } else {
            "light"
        }
    }

    /**
     * Checks if Bluetooth is enabled on the device.
     * 
     * @param activity Application or Activity context
     * @return `true` if Bluetooth is enabled, `false` otherwise or if unavailable/no permission
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun isBluetoothEnabled(activity: Context): Boolean {
        // A null default adapter, meaning the device has no Bluetooth, gives false. Without the
        // BLUETOOTH permission the adapter is not queried at all.
        return BluetoothAdapter.getDefaultAdapter()?.let { bluetoothAdapter ->
            if (hasPermission(
                    activity,
                    Manifest.permission.BLUETOOTH
                )
            ) bluetoothAdapter.isEnabled else false
        } ?: false
    }

    /**
     * Checks if location services are enabled on the device.
     * 
     * Supports both API level 28+ (isLocationEnabled) and previous versions (GPS/Network provider).
     * 
     * @param activity Application or Activity context
     * @return `true` if location services are enabled, `false` otherwise
     */
    @Suppress("DEPRECATION")
    fun isLocationEnabled(activity: Context): Boolean {
        // A missing location service reports false rather than throwing.
        val locationManager =
            activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false

        // Before API 28, location counts as enabled if either the GPS or the network provider is
        // on.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )

    }

    /**
     * Checks if WiFi is enabled on the device.
     * 
     * @param activity Application or Activity context
     * @return `true` if WiFi is enabled, `false` otherwise
     */
    @Suppress("DEPRECATION")
    fun isWifiEnabled(activity: Context): Boolean {
        val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager? ?: return false
        return wifiManager.isWifiEnabled
    }

}
