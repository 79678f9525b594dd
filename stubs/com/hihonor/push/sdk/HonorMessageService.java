// Stand-in for the Honor push SDK's message service.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import g.k.a.a.m_2;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(m_2 message) {
    }

    public void onNewToken(String token) {
    }
}
