/*
 * Tracks the current analytics session id by setting the static SessionInfo.sessionId from the
 * session-start broadcast and clearing it on any other action this receiver gets.
 */
package com.renvozo.library.datafinder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.datafinder.SessionInfo;
import datafinder.log.DataFinderLog;

public final class SessionIdReceiver extends BroadcastReceiver {

    public final String sessionStartAction = "com.renvozo.library.analytics.ACTION_SESSION_START";

    public final String sessionIdExtra = "EXTRA_SESSION_ID";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        String cSessionId = intent.getStringExtra(sessionIdExtra);

        // An empty id is only logged; it is still stored below, so a start broadcast without the
        // extra leaves sessionId null or empty.
        if (TextUtils.isEmpty(cSessionId)) {
            DataFinderLog.instance.warn("DFSR", action + " sess is null!");
        }

        // Calling equals on the constant keeps a null action from throwing; a null action takes
        // the clearing branch.
        if (sessionStartAction.equals(action)) {
            SessionInfo.sessionId = cSessionId;
        } else {
            SessionInfo.sessionId = null;
        }
    }

}
