/*
 * Honor message service that hands incoming message payloads and refreshed tokens to PushUtils
 * under the shared Honor channel id.
 */
package com.renvozo.library.pushkit.honor

import android.text.TextUtils

import com.hihonor.push.sdk.HonorMessageService
import com.renvozo.library.pushkit.PushChannel10

import g.k.a.a.m_2
import push.kit.core.PushUtils

class HonorPushService : HonorMessageService() {
    override fun onMessageReceived(message: m_2?) {
        super.onMessageReceived(message)
        if (message == null) return
        // Messages whose a() returns null are dropped.
        val payload = message.a() ?: return
        PushUtils.handleClick(this, payload, PushChannel10.PUSH_CHANNEL_ID, false, true, null)
    }

    override fun onNewToken(pushToken: String?) {
        super.onNewToken(pushToken)
        // Null or empty tokens are not sent.
        if (!TextUtils.isEmpty(pushToken)) {
            PushUtils.logger().logInfo("sending token to server. token:$pushToken")
            PushUtils.sendToken(this, pushToken, PushChannel10.PUSH_CHANNEL_ID)
        }
    }
}
