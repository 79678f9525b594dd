/*
 * Receives broadcasts about the A/B testing code and dispatches them by action string. A get
 * action hands the context to ABTestingCodeStore.handleGetRequest. A request action asks
 * ABTestingCodeHelper for a code, forced or not depending on an intent extra. Any other action
 * falls through and does nothing.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import e.h.b.a.ABTestingCodeHelper;
import e.h.b.a.k.ABTestingCodeStore;
import e.h.b.b.v.j.ABTestingLogger;

public class ABTestingBroadcastReceiver extends BroadcastReceiver {
    public ABTestingBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent, or a missing or empty action, ends handling here; otherwise
        // the switch would throw on a null string.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE":
                ABTestingLogger.debug("ABTestingBroadcast", "onReceive: ACTION_GET_ABTESTING_CODE");
                ABTestingCodeStore.handleGetRequest(context);
                break;
            case "com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE":
                ABTestingLogger.debug("ABTestingBroadcast",
                        "onReceive: ACTION_REQUEST_ABTESTING_CODE");
                // The REQUEST_PARAM_FORCE extra defaults to false when absent, so only senders
                // that set it to true take the forced path; all others make the normal request
                // with false as its flag.
                if (intent.getBooleanExtra("REQUEST_PARAM_FORCE", false)) {
                    ABTestingCodeHelper.forceRequestABTestingCode(context);
                } else {
                    ABTestingCodeHelper.requestABTestingCode(context, false);
                }
                break;
            default:
                break;
        }
    }
}
