/*
 * Records the connected Wi-Fi network as a "wifi_info" event when a network-state broadcast
 * arrives and collection is allowed. The broadcast receiver is registered only while the WIFI
 * switch is on, and onAppStart and onAppStop flip the enabled flag that collectBssid checks first.
 * Each broadcast runs collectBssid, which reads WifiInfo through getWifiInfo, skips a repeat of
 * the last stored BSSID and passes new records to reportWifiInfo. On Android 12 and later, a
 * network callback fills the static lastWifiInfo from network capabilities.
 */
package analytics.collector;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.content.Switcher;

import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.executor.AnalyticsExecutor;
import analytics.reporting.ErrorReporter;
import analytics.reporting.TeemoLogger;
import app.device.info.HashUtils;
import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;
import teemo.sdk.analytics.core.base.observer.SwitcherObserver;
import app.device.model.EventInfo2;
import app.device.model.WifiRecord;
import analytics.permission.PermissionUtils;

public class WifiCollector implements SwitcherObserver, ProcessStartObserver, AppLifecycleObserver {

    private static final String TAG = "WifiCollector";
    /**
     * Built in the constructor. Its onReceive passes the application context to collectBssid.
     */
    public BroadcastReceiver stateReceiver;
    /**
     * Guarded by the synchronized start and stop methods, so the receiver is registered at most
     * once and not unregistered twice.
     */
    public boolean receiverRegistered = false;
    /**
     * True at construction. onAppStop sets it false and onAppStart sets it back to true, so
     * broadcasts received while stopped are ignored.
     */
    public boolean enabled = true;
    /**
     * Shared by all instances and written by the network callback. Once set, getWifiInfo returns
     * it instead of asking WifiManager.
     */
    public static WifiInfo lastWifiInfo;
    /**
     * Last reported record. Its extraInfo holds the BSSID in stored form, hashed or raw, and
     * drives the duplicate check.
     */
    public WifiRecord lastRecord;
    public Context appContext;
    /**
     * Static, so the callback is registered once per process, whichever instance asks first.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;

    public WifiCollector(@NonNull Context appContext) {
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleStateChange(WifiCollector.this, context.getApplicationContext());
            }
        };
        this.appContext = appContext.getApplicationContext();
    }

    public static WifiInfo cacheWifiInfo(WifiInfo info) {
        lastWifiInfo = info;
        return lastWifiInfo;
    }

    public static void handleStateChange(WifiCollector collector, Context appContext) {
        collector.collectBssid(appContext);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public static WifiInfo getWifiInfo(Context context) {
        // Returns null for a null context, a missing TeemoContext, or when TeemoContext.isDebug()
        // is false; in those cases collectBssid produces no record.
        if (context != null && context.getApplicationContext() != null) {

            TeemoContext teemoContext = TeemoContext.getInstance();
            if (teemoContext == null) {
                return null;
            } else if (!teemoContext.isDebug()) {
                return null;
            }

            WifiInfo info = lastWifiInfo;
            if (null != info) {
                return info;
            }

            // On API 31 and later, the callback is registered to fill lastWifiInfo for later
            // calls. This call still falls through to WifiManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                registerNetworkCallback(context);
            }
            Object systemService = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (systemService != null && systemService instanceof WifiManager) {
                WifiManager wifiManager = (WifiManager) systemService;
                int wifiState = wifiManager.getWifiState();
                // getConnectionInfo is asked only when Wi-Fi is enabled. Exceptions are printed
                // and end in null.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    try {
                        return wifiManager.getConnectionInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return null;
    }

    @RequiresApi(api = 29)
    public static void registerNetworkCallback(Context appContext) {
        try {
            // Skips registration when a WifiInfo is already cached or a callback already exists.
            // The static callback field prevents duplicate registrations.
            if (lastWifiInfo != null) {
                return;
            }
            if (networkCallback != null) {
                return;
            }

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                    // Only capabilities whose transport info is a WifiInfo update the cache; other
                    // networks leave it unchanged.
                    if (!(transportInfo instanceof WifiInfo)) return;
                    cacheWifiInfo((WifiInfo) transportInfo);
                }
            };
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
        } catch (Throwable ex) {
            TeemoLogger.error("Network", ex.toString());
        }
    }

    @Override
    public void onProcessStart(Callback<String> callback) {
        if (!ErrorReporter.checkContext(TAG, "onProcessStart")) {
            return;
        }
        tryStartReceiver();
    }

    @Override
    public void onSwitchChanged(Switcher... switchers) {
        // Any switch change re-evaluates only WIFI; the switchers argument is not inspected.
        if (isWifiSwitchOn()) {
            startReceiver();
        } else {
            stopReceiver();
        }
    }

    public final void collectBssid(Context appContext) {
        if (!enabled) {
            return;
        }

        TeemoContext teemoContext = TeemoContext.getInstance();
        if (teemoContext == null) {
            return;
        }
        if (!teemoContext.isControlAllowed(PrivacyControl.C_BSSID)) {
            return;
        }

        if (!PermissionUtils.hasPermission(appContext, "android.permission.ACCESS_WIFI_STATE")) {
            return;
        }
        WifiInfo info = getWifiInfo(appContext);
        // A record is produced only for a fully associated connection (supplicant COMPLETED) with
        // a non-empty, non-zero BSSID and a non-empty SSID.
        if (info != null
                && info.getSupplicantState() != null
                && info.getSupplicantState() == SupplicantState.COMPLETED) {
            String bssid = info.getBSSID();
            if (!TextUtils.isEmpty(bssid) && !bssid.equalsIgnoreCase("00:00:00:00:00:00")) {
                String wifiName = info.getSSID();
                if (TextUtils.isEmpty(wifiName)) {
                    return;
                }

                // Skips the report when the BSSID, in its stored form, equals the previous record's
                // stored extraInfo.
                String storedBssid = teemoContext.getSensitiveControl(SensitiveData.BSSID) == SensitiveDataControl.MD5
                        ? HashUtils.hash(bssid) : bssid;
                if (lastRecord != null && TextUtils.equals(lastRecord.extraInfo, storedBssid)) {
                    return;
                }

                final WifiRecord record = new WifiRecord();
                record.time = System.currentTimeMillis();
                // Uses the same sensitive-data rule as storedBssid, so extraInfo takes the form
                // that the next duplicate check compares against.
                if (teemoContext.getSensitiveControl(SensitiveData.BSSID) == SensitiveDataControl.MD5) {
                    record.extraInfo = HashUtils.hash(bssid);
                } else {
                    record.extraInfo = bssid;
                }
                record.name = wifiName;
                // Set before the asynchronous insert, so a second broadcast for the same BSSID is
                // suppressed even if the insert has not run yet.
                lastRecord = record;
                reportWifiInfo(appContext, record);
                return;
            }
        }
    }

    @Override
    public void onAppStart() {
        enabled = true;
    }

    public final void reportWifiInfo(@NonNull final Context appContext, @NonNull final WifiRecord record) {
        // EventStore receives the BSSID synchronously on the caller's thread; only building and
        // inserting the event move to the executor.
        EventStore.setBssid(record.extraInfo);
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EventBuilder eventBuilder = new EventBuilder();
                // The timestamp is the record's creation time, not the time the task runs, and the
                // type and priority values are fixed for every wifi_info event.
                eventBuilder.setTimestamp(record.time);
                eventBuilder.setEventType(3);
                eventBuilder.setPriority(1);
                eventBuilder.setEventName("wifi_info");
                eventBuilder.addParam("wifi_name", record.name);
                eventBuilder.addParam("bssid", record.extraInfo);
                final EventInfo2 eventInfo2 = eventBuilder.build();
                EventStore.insertEvent(appContext, eventInfo2);
            }
        });
    }

    @Override
    public void onAppStop() {
        enabled = false;
    }

    public final boolean isWifiSwitchOn() {
        return TeemoContext.getInstance().isEnabled(Switcher.WIFI);
    }

    public final synchronized void startReceiver() {
        // Idempotent. When registerReceiver throws, the flag stays false, so a later start
        // attempts registration again.
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        try {
            appContext.registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
            TeemoLogger.info(TAG, "unable to register network-state-changed receiver");
            e.printStackTrace();
        }
        TeemoLogger.debug(TAG, "Start get wifi info.");
    }

    public final void tryStartReceiver() {
        // Does not start the receiver while TeemoContext reports tracking; otherwise the WIFI
        // switch alone decides.
        if (TeemoContext.getInstance().isTracking()) {
            return;
        }
        if (isWifiSwitchOn()) {
            startReceiver();
        }
    }

    public final synchronized void stopReceiver() {
        // Unregisters only a receiver this instance registered, which avoids the exception
        // unregisterReceiver throws for an unknown receiver.
        if (!receiverRegistered) {
            return;
        }
        appContext.unregisterReceiver(stateReceiver);
        receiverRegistered = false;
        TeemoLogger.debug(TAG, "Stop get wifi info.");
    }
}
