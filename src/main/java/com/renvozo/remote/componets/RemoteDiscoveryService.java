package com.renvozo.remote.componets;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Never started: its manifest entry carries, as meta-data, the registrars of the remote
 * components ({@code lib.sdk.remote.components:<class>}).
 */
public final class RemoteDiscoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
