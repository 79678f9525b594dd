/*
 * Launched with a "payload" string extra, logs any non-empty payload and passes it to
 * PushUtils.handleClick.
 */
package com.renvozo.library.pushkit

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import push.kit.core.PushUtils

class HuaweiPushActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val payload = intent?.getStringExtra("payload")
        if (!TextUtils.isEmpty(payload)) {
            PushUtils.logger().log("Manu click handleIntent--> Huawei payload=$payload")
            PushUtils.handleClick(application, payload, 6, true, true, null)
        }
        // Finishing unconditionally means a missing or empty payload just closes the activity.
        finish()
    }
}
