/*
 * Watches connectivity broadcasts and asks ABTestingCodeHelper to fetch the A/B testing code when
 * the network becomes available. The last seen connection state is kept in a static field. A
 * request therefore fires on the first broadcast if the device is already connected, and
 * afterwards only when the state changes from disconnected to connected.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import e.h.b.a.ABTestingCodeHelper;
import e.h.b.a.l.NetworkUtils;
import e.h.b.b.v.j.ABTestingLogger;

/**
 * 网络状态监听
 */
public class ABTestingNetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Stays null until the first connectivity broadcast is handled; being static, it lives as long
     * as the process and is shared by every instance of this receiver.
     */
    public static Boolean lastNetworkState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                boolean connection = NetworkUtils.isConnected(context);
                ABTestingLogger.debug("ABTestingBroadcast",
                        "onReceive: CONNECTIVITY_ACTION connection:"
                                + connection);
                // On the first broadcast there is no earlier state to compare against, so the
                // state is recorded and a request is made only if the device is connected.
                if (lastNetworkState == null) {
                    lastNetworkState = connection;
                    if (connection) {
                        ABTestingLogger.debug("ABTestingBroadcast",
                                "requestABTestingCode on network available");
                        ABTestingCodeHelper.requestABTestingCodeOnNetworkAvailable(context);
                    }
                    return;
                }
                // Only a false-to-true change triggers a request: for the states false, true,
                // true, the second broadcast requests and the third does not. Unboxing here is
                // safe because the null case has already returned.
                if (connection && !lastNetworkState) {
                    ABTestingLogger.debug("ABTestingBroadcast",
                            "requestABTestingCode on network available");
                    ABTestingCodeHelper.requestABTestingCodeOnNetworkAvailable(context);
                }
                lastNetworkState = connection;
                break;
            default:
                break;
        }
    }
}
