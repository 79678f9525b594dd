/*
 * Short-lived activity that reads the "payload" extra from its launch intent, hands it to
 * PushHelper under PushChannel8's channel id, and finishes right away in onCreate.
 */
package com.renvozo.library.pushkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import lib.push.kit.PushHelper;

public class OPPOClickedActivity extends Activity {

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String payload = bundle.getString("payload");
            if (!TextUtils.isEmpty(payload)) {
                PushHelper.getLogger().info("Manu click handleIntent--> OPPO payload=" + payload);
            }
            // Runs whenever extras exist, even when payload is null or empty; only the log line
            // above depends on a non-empty payload.
            PushHelper.dispatchPushMessage(getApplicationContext(), payload, PushChannel8.CHANNEL_ID, true, true, bundle);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushHelper.getLogger().info("OPPOClickedActivity onCreate then finish.");
        //落地页创建成功后,需要去做消息的判断处理
        handleIntent(getIntent());
        finish();
    }
}
