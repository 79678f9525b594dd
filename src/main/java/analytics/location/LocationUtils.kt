/*
 * Resolves a longitude/latitude pair for analytics, either from a supplied string or from the
 * device's last known fix. Both paths require the config's location switch and its GPS privacy
 * control. The device fallback also requires debug mode, isTracking() returning false and a coarse
 * or fine location permission.
 */
package analytics.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.text.TextUtils
import androidx.annotation.Size
import analytics.permission.PermissionUtils
import app.device.model.DoublePair
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.Switcher
import storage.config.AnalyticsConfig

object LocationUtils {

    @JvmStatic
    @Size(2L)
    fun resolveLocation(location: String?, config: AnalyticsConfig?): DoublePair? {
        config ?: return null
        if (!config.isEnabled(Switcher.LOCATION) || !config.isControlAllowed(PrivacyControl.C_GPS)) {
            return null
        }
        // A non-empty supplied string is parsed by DoublePair.parse and wins whenever that returns
        // non-null.
        val location: DoublePair? = if (TextUtils.isEmpty(location)) null else DoublePair.parse(location)
        if (null != location) return location
        if (!config.isDebug()) return null
        val context = config.context
        if (null != context && !config.isTracking()) {
            if (PermissionUtils.hasPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PermissionUtils.hasPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val last: Location? = findBestLastLocation(locationManager)
                if (null != last) {
                    // The pair is built with longitude first, then latitude.
                    return DoublePair(last.longitude, last.latitude)
                }
            }
        }
        return null
    }

    /**
     * 获取Provider为GPS、Network中时间较新的位置，时间相同时取Network
     *
     * @param manager manager
     * @return last location
     */
    @SuppressLint("MissingPermission")
    fun findBestLastLocation(manager: LocationManager): Location? {
        var location: Location? = null
        // Any exception from the location queries, such as a SecurityException, leaves the result
        // null.
        try {
            val gps: Location? = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            val gpsTime = gps?.time ?: 0L
            val networkTime = network?.time ?: 0L
            // A missing fix counts as time 0. GPS at 2000 ms against network at 1000 ms picks GPS,
            // equal times pick network, and with both missing the result is null.
            location = if (gpsTime - networkTime > 0L) {
                gps
            } else {
                network
            }
        } catch (ignored: Exception) {
        }
        return location
    }
}
