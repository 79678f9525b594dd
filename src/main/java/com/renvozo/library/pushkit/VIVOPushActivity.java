/*
 * Launch-only activity that reads the "payload" extra and dispatches it through PushHelper under
 * PushChannel9's channel id when non-empty. It finishes in onCreate whether or not anything was
 * dispatched.
 */
package com.renvozo.library.pushkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import lib.push.kit.PushHelper;

public class VIVOPushActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = getIntent();
        // A null intent or missing extras leaves param null, so nothing is dispatched.
        Bundle param = launchIntent == null ? null : launchIntent.getExtras();
        if (param != null) {
            String payload = param.getString("payload");
            if (!TextUtils.isEmpty(payload)) {
                PushHelper.getLogger().info("Manu click handleIntent--> VIVO payload=" + payload);
                PushHelper.dispatchPushMessage(getApplicationContext(), payload, PushChannel9.CHANNEL_ID, true, true, param);
            }

        }

        finish();
    }
}
