/*
 * Honor push channel helper whose static methods let Java callers check availability and switch
 * the channel on or off. Both switches record the enabled flag in PushUtils under PUSH_CHANNEL_ID.
 * Switching on also passes any token delivered to its callback on to PushUtils.sendToken.
 */
package com.renvozo.library.pushkit

import android.content.Context
import android.os.Bundle

import com.hihonor.push.sdk.internal.HonorPushErrorEnum
import com.hihonor.push.sdk.ipc.HonorApiAvailability
import com.renvozo.pushkit.sdk.info.PushChannel

import g.k.a.a.k_2
import g.k.a.a.l_2
import push.kit.core.PushUtils
import util.trace.TracePool

object PushChannel10 {
    /**
     * Shared channel id taken from PushChannel.HONOR; it is internal so the honor package classes
     * tag tokens and clicks with the same id.
     */
    internal val PUSH_CHANNEL_ID = PushChannel.HONOR.pushChannelId

    @JvmStatic
    fun init(bParams: Bundle) {
        // A missing "debug" key reads as false.
        val isDebuggable = bParams.getBoolean("debug")
        PushUtils.logger().log("Honor isDebuggable $isDebuggable")
    }

    @JvmStatic
    fun isSupportPush(context: Context): Boolean {
        val code = HonorApiAvailability.b(context)
        PushUtils.logger().log("honor mobile services available $code")
        return code == HonorPushErrorEnum.SUCCESS.statusCode
    }

    @JvmStatic
    fun turnOffPush(context: Context) {
        val pushChannelId = PUSH_CHANNEL_ID
        // Turning off is skipped entirely when the channel is not supported for this context.
        if (PushUtils.isChannelSupported(context, pushChannelId)) {
            PushUtils.logger().log("Honor turnOff")
            PushUtils.setPushEnabled(context, pushChannelId, false)
            // The callback ignores both success and failure.
            l_2.b().a(object : k_2<Void?> {
                override fun onSuccess(result: Void?) {}
                override fun onFailure(errorCode: Int, errorString: String?) {}
            })
        }
    }

    @JvmStatic
    fun turnOnPush(context: Context) {
        val client = l_2.b()
        client.d(context, false)
        val channelId = PUSH_CHANNEL_ID
        PushUtils.setPushEnabled(context, channelId, true)
        client.c(object : k_2<String> {
            override fun onSuccess(pushToken: String) {
                PushUtils.logger().logInfo("Honor get token: $pushToken")
                PushUtils.sendToken(context, pushToken, channelId)
            }

            // Failures are only recorded in TracePool; the enabled flag set above stays true.
            override fun onFailure(errorCode: Int, errorString: String) {
                TracePool.addMessage("Honor errorCode $errorCode, errorString$errorString")
            }
        })
    }
}
