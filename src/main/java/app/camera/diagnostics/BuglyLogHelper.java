/*
 * Routes verbose logs and caught exceptions to the Bugly crash-report library, first mirroring
 * each call into CameraLog when that log is enabled. isAvailable only probes whether the Bugly log
 * class can be loaded, so a caller can check it before choosing this bridge.
 */
package app.camera.diagnostics;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import app.camera.util2.CameraLog;

/**
 * LogBridge implementation that forwards data to the Bugly crash log API.
 */
public class BuglyLogHelper extends LogBridge {

    @Override
    public boolean isAvailable() {
        try {
            // Class.forName loads and initializes the class; when the library is absent it throws
            // ClassNotFoundException and the result is false.
            Class.forName("com.tencent.bugly.crashreport.BuglyLog");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void reportException(Throwable throwable) {
        if (CameraLog.isEnabled()) {
            CameraLog.logErrorWithCause(TAG, "post a custom throwable to bugly", throwable);
        }
        // Posted whether or not CameraLog is enabled; that check only gates the local mirror line.
        CrashReport.postCatchedException(throwable);
    }

    @Override
    public void logVerbose(String tag, String content) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "log v to bugly log,tag:" + tag + ",msg:" + content);
        }
        BuglyLog.v(tag, content);
    }

    private static final String TAG = "BuglyLogHelper";
}
