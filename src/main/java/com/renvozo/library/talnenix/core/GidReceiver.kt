package com.renvozo.library.talnenix.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.billing.sdk.sub.core.config.AppSettings

/** Takes the device's new gid from the in-process "T_GID_INFO_CHANGED_EVENT" broadcast. */
internal class GidReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra("gid")?.let { AppSettings.setGid(it) }
    }
}
