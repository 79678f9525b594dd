// Stand-in for KOOM's log (com.kwai.koom): lines go to logcat.
package com.kwai.koom.base;

import android.util.Log;

public final class MonitorLog {
    private MonitorLog() {
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
