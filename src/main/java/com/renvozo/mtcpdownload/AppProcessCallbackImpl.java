/*
 * Receives app-info callbacks over Binder from another process and re-posts each one as a local
 * broadcast inside this app's process. Any receiver registered with LocalBroadcastManager for the
 * action gets the app info, its list index and the "local" flag.
 */
package com.renvozo.mtcpdownload;

import android.app.Application;
import android.content.Intent;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpdownload.entity.AppInfo;

public class AppProcessCallbackImpl extends IAppProcessCallback.Stub {

    @Override
    public void sendLocalBroadcast(AppInfo appInfo, int appInfoIndex) throws RemoteException {
        // If no application instance is available, the callback is dropped silently and no
        // broadcast is sent.
        Application application = BaseApplication.getApplication();
        if (application != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("action_download_broad_cast");
            broadcastIntent.setPackage(application.getPackageName());
            broadcastIntent.putExtra("extra_position", appInfoIndex);
            broadcastIntent.putExtra("extra_app_info", appInfo);
            broadcastIntent.putExtra("extra_flag", "local");
            // LocalBroadcastManager delivers only to receivers registered in this process, so the
            // package restriction above adds no further reach.
            LocalBroadcastManager.getInstance(BaseApplication.getApplication()).sendBroadcast(broadcastIntent);
        }
    }

}
