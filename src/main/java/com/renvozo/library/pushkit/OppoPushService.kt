/*
 * Receives OPPO data messages; after the base class processes each message, it only writes a
 * tagged log line and does no handling of its own.
 */
package com.renvozo.library.pushkit

import android.content.Context

import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

import push.kit.core.PushUtils

class OppoPushService : DataMessageCallbackService() {
    override fun processMessage(context: Context, message: DataMessage) {
        super.processMessage(context, message)
        PushUtils.logger().logWithTag("OPPO_Log", "OppoPushService processMessage")
    }
}
