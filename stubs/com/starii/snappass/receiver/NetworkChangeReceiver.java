// Stand-in for the vendor SDK's (com.starii) network-change receiver that the main screen registers
// for CONNECTIVITY_ACTION: it keeps whether the device is connected, as the broadcasts report it.
package com.starii.snappass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static volatile boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }
    }

    public static boolean isConnected() {
        return connected;
    }
}
