/*
 * LogBridge backed by AppLaunch launch metrics: exceptions go to reportThrowable and verbose logs
 * go to the CrashLogger fetched by isAvailable. isAvailable must run before logVerbose, since it
 * is the only place ciaLog is set; until then logVerbose drops each message after an info line.
 */
package app.camera.diagnostics;

import app.camera.util2.CameraLog;

import app.crash.callback.CrashLogger;

import launch.AppLaunch;

/**
 * 通过 CIA 打印日志并上报 crash 的 LogBridge 实现
 */
public class CiaLogHelper extends LogBridge {

    public CrashLogger ciaLog;

    @Override
    public boolean isAvailable() {
        try {
            // Any throwable, including a NullPointerException when getLaunchMetrics returns null,
            // gives false and leaves ciaLog unchanged; a null logger still gives true, and
            // logVerbose then treats it as absent.
            ciaLog = AppLaunch.INSTANCE.getLaunchMetrics().getLogger();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    @Override
    public void reportException(Throwable throwable) {
        if (CameraLog.isEnabled()) {
            CameraLog.logErrorWithCause(TAG, "postCatchedException", throwable);
        }
        AppLaunch.INSTANCE.getLaunchMetrics().reportThrowable(throwable, 1);
    }

    @Override
    public void logVerbose(String tag, String content) {
        if (ciaLog == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "logV,ICustomLog is null ,tag:" + tag + ",msg:" + content);
            }
            return;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "log v to cia log,tag:" + tag + ",msg:" + content);
        }
        ciaLog.log(tag, content);
    }

    private static final String TAG = "CIALogHelper";
}
