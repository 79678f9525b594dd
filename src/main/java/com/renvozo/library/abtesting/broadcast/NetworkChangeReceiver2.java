/*
 * Listens for CONNECTIVITY_ACTION and calls ABTesting.refresh when the device becomes connected.
 * The static lastConnected keeps the previous state across broadcasts, so after the first reading
 * only a change from disconnected to connected triggers a request. The first broadcast that
 * carries network info only records the state, refreshing if it already reports connected. A later
 * transition to connected also calls AbStatusManager.updateStatus with a null second argument.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import ab.testing.ABTesting;
import ab.testing.AbStatusManager;
import analytics.reporting.TeemoLogger;

/**
 * 网络变化监听广播
 * <br>---------------------------------------------------- <br>
 * 首次收到已连接状态，或网络由断开变为连接时，主动拉取一次AB Testing代码。<br>
 * ---------------------------------------------------- <br>
 */

public class NetworkChangeReceiver2 extends BroadcastReceiver {

    private static final String TAG = "ABTestingBroadcast";
    // 上次网络连接状态
    public static Boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        //noinspection ConstantConditions
        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A broadcast without EXTRA_NETWORK_INFO is logged and dropped, and lastConnected
                // stays unchanged.
                if (networkInfo == null) {
                    TeemoLogger.info(TAG, "onReceive: CONNECTIVITY_ACTION networkInfo:" + networkInfo);
                    return;
                }
                boolean connection = networkInfo.isConnected();
                TeemoLogger.debug(TAG, "onReceive: CONNECTIVITY_ACTION connection:" + connection);
                // lastConnected is null only until the first broadcast with network info. That
                // broadcast stores the state and returns early, so it never calls updateStatus
                // even when connected.
                if (lastConnected == null) {
                    lastConnected = connection;
                    if (connection) {
                        TeemoLogger.debug(TAG, "requestABTestingCode on network available");
                        ABTesting.refresh(context);
                    }
                    return;
                }
                // Example: readings false then true cause one refresh, while true then true cause
                // none because lastConnected is already true. lastConnected is non-null here, so
                // unboxing it cannot throw.
                if (connection && !lastConnected) {
                    //< 仅当连接状态由false转为true时请求
                    TeemoLogger.debug(TAG, "requestABTestingCode on network available");
                    ABTesting.refresh(context);
                    AbStatusManager.updateStatus(context, null);
                }
                // Stored after every reading that gets this far, so a disconnect arms the refresh
                // for the next connect.
                lastConnected = connection;
                break;
        }
    }
}
