/*
 * Routes two broadcast actions to the AB testing code. The refresh action calls
 * ABTesting.refreshSync when the REQUEST_PARAM_FORCE extra is true, and ABTesting.refresh(context,
 * false) otherwise. The read action passes the context to AbCodeReader.readCodes. Any other action
 * is ignored.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ab.testing.ABTesting;
import sdk.library.base.abtesting.code.AbCodeReader;
import analytics.reporting.TeemoLogger;

/**
 * AB Testing广播接收器。
 * <br>
 * ---------------------------------------------------- <br>
 * 【刷新请求】 收到{@link #ACTION_REQUEST_ABTESTING_CODE}时刷新ABTesting代码。 <br>
 * 该广播携带{@link #REQUEST_PARAM_FORCE}类型Boolean参数，为true时强制刷新代码。 <br>
 * ---------------------------------------------------- <br>
 * <br>
 * ---------------------------------------------------- <br>
 * 【获取代码】 收到{@link #ACTION_GET_ABTESTING_CODE}时获取ABTesting代码。 <br>
 * ---------------------------------------------------- <br>
 */

public class AbTestingReceiver extends BroadcastReceiver {

    private static final String TAG = "ABTestingBroadcast";

    /**
     * Extra key read with a default of false, so an intent sent without it takes the non-forced
     * refresh path.
     */
    static final String REQUEST_PARAM_FORCE = "REQUEST_PARAM_FORCE";

    /**
     * AB Testing 刷新代码广播
     */
    static final String ACTION_REQUEST_ABTESTING_CODE
            = "com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE";

    /**
     * AB Testing 获取代码广播
     */
    static final String ACTION_GET_ABTESTING_CODE = "com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context, a null intent or an empty action drops the broadcast. The check also
        // matters because a switch on a null String throws NullPointerException.
        if (context != null && intent != null && !TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case ACTION_REQUEST_ABTESTING_CODE:
                    TeemoLogger.debug(TAG, "onReceive: ACTION_REQUEST_ABTESTING_CODE");
                    boolean force = intent.getBooleanExtra(REQUEST_PARAM_FORCE, false);
                    if (force) {
                        ABTesting.refreshSync(context);
                    } else {
                        ABTesting.refresh(context, false);
                    }
                    break;
                case ACTION_GET_ABTESTING_CODE:
                    TeemoLogger.debug(TAG, "onReceive: ACTION_GET_ABTESTING_CODE");
                    AbCodeReader.readCodes(context);
                    break;
                default:
                    break;
            }
        }
    }
}
