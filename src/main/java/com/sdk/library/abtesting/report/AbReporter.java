package com.sdk.library.abtesting.report;

import android.content.Context;

import analytics.core.Teemo;
import analytics.model.activity.EventRecord;

/**
 * Reports AB-testing events through the analytics SDK: the codes now in force, and each code the
 * app joins (monthly or hourly).
 */
public final class AbReporter {
    private AbReporter() {
    }

    public static void reportCodes(Context context, String codes) {
        Teemo.trackEventSimple("ab_codes", new EventRecord.EventParam("ab_codes", codes == null ? "" : codes));
    }

    public static void reportJoin(Context context, String codes, int id, boolean monthly, boolean debug) {
        Teemo.trackEventSimple(monthly ? "ab_join" : "ab_join_hour",
                new EventRecord.EventParam("ab_code", String.valueOf(id)),
                new EventRecord.EventParam("debug", debug ? "1" : "0"));
    }
}
