/*
 * Opened from a Honor notification click, passes a non-empty "payload" extra to
 * PushUtils.handleClick under PushChannel10's channel id, and finishes either way.
 */
package com.renvozo.library.pushkit.honor

import android.app.Activity
import android.os.Bundle

import com.renvozo.library.pushkit.PushChannel10

import push.kit.core.PushUtils

class HonorPushClickActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payload = intent.getStringExtra("payload")
        if (!payload.isNullOrEmpty()) {
            val channel10 = PushChannel10
            PushUtils.handleClick(this, payload, channel10.PUSH_CHANNEL_ID, true, true, null)
        }
        finish()
    }
}
