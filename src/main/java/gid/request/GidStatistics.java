/*
 * Turns gid fetch and extension outcomes into CaseConfig events and hands each event to every
 * registered non-null EventSink. All state is static and shared: time and counter fields collapse
 * repeated failures into one later event that carries a count. setDebugConfig sets the three close
 * flags, which make each track method return before building anything.
 */
package gid.request;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import storage.listener.EventSink;
import app.log.Logger;
import app.component.event.CaseConfig;

public class GidStatistics {
    /**
     * Insertion-ordered sinks keyed by name; registering an existing name replaces its sink in the
     * same position.
     */
    public static LinkedHashMap<String, EventSink> listeners = new LinkedHashMap<>(4);

    public static long lastFailTime = 0;
    public static int failCount = 0;
    public static int lastRetryNum = -1;
    public static int repeatCount = 0;
    public static boolean closeGetGidFail = false;
    public static boolean closeGetGidSuccess = false;
    public static boolean closeGidExtendResult = false;

    // 重复的失败只计数，下次上报时通过 count 一并带上
    public static void trackGetGidFail(int e, int type, int retry, String errorInfo) {
        if (Logger.getLevel() <= 3) {
            Logger.debug("GidStatics", "getGidFailTrack e=" + e + ",t=" + type + ",r=" + retry + ",eI=" + errorInfo + ", closeGetGidFail=" + closeGetGidFail);
        }
        if (closeGetGidFail) {
            return;
        }
        CaseConfig.CaseParam countParam = null;
        // 1001 failures are throttled in a 5 s window measured from the last reported one. Repeats
        // inside the window only raise failCount, and the first failure after it is reported with
        // that count. Example: a failure is reported at T, repeats at T+1 s and T+3 s make
        // failCount 2, and a failure at T+6 s is reported with count 2.
        switch (e) {
            case 1001:
                long currentTime = SystemClock.elapsedRealtime();
                if (lastFailTime > 0) {
                    if (currentTime < lastFailTime + 5000) {
                        failCount++;
                        return;
                    } else {
                        lastFailTime = currentTime;
                        countParam = new CaseConfig.CaseParam("count", failCount + "");
                        failCount = 0;
                    }
                } else {
                    lastFailTime = currentTime;
                }
                break;
            // -1001 reports nothing of its own. It flushes a pending 1001 count as a 1001 event
            // and clears the window, and it is dropped when no count is pending.
            case -1001:
                if (failCount > 0) {
                    lastFailTime = 0;
                    countParam = new CaseConfig.CaseParam("count", failCount + "");
                    failCount = 0;
                    e = 1001;
                } else {
                    return;
                }
                break;
            // 1003 is reported once per distinct retry number; repeats of the same number are
            // counted and attached to the next new number.
            case 1003:
                if (lastRetryNum == retry) {
                    repeatCount++;
                    return;
                } else {
                    lastRetryNum = retry;
                    countParam = new CaseConfig.CaseParam("count", repeatCount + "");
                    repeatCount = 0;
                }
                break;
        }

        // Other codes skip the switch and are reported every time, without a count.
        CaseConfig.CaseParam error_code = new CaseConfig.CaseParam("error_code", String.valueOf(e));
        CaseConfig.CaseParam type_ = new CaseConfig.CaseParam("type", String.valueOf(type));
        CaseConfig.CaseParam retry_num = new CaseConfig.CaseParam("retry_num", String.valueOf(retry));
        CaseConfig.CaseParam error_info = new CaseConfig.CaseParam("error_info", errorInfo);

        CaseConfig.CaseParam[] caseParams = null;
        if (countParam != null) {
            caseParams = new CaseConfig.CaseParam[]{error_code, type_, retry_num, error_info, countParam};
        } else {
            caseParams = new CaseConfig.CaseParam[]{error_code, type_, retry_num, error_info};
        }

        // Every non-null registered sink receives the same event through onEventRemoved.
        CaseConfig config = new CaseConfig(2, 1, "gid_get_fail", 0, 0, caseParams);
        for (EventSink sink : listeners.values()) {
            if (sink != null) {
                sink.onEventRemoved(config);
            }
        }
    }


    public static void trackGetGidSuccess(int retry, int requestTime, int totalTime, boolean isCache, int status) {
        if (Logger.getLevel() <= 3) {
            Logger.debug("GidStatics", "getGidSuccess r=" + retry + ",requestTime=" + requestTime + ",totalTime=" + totalTime + ",hasGidCache=" + isCache + ",preStats=" + status + ", closeGetGidSuccess=" + closeGetGidSuccess);
        }
        if (closeGetGidSuccess) {
            return;
        }
        // type is 1 when the gid came from cache and 2 otherwise.
        CaseConfig.CaseParam type = new CaseConfig.CaseParam("type", "" + (isCache ? 1 : 2));
        CaseConfig.CaseParam request_time = new CaseConfig.CaseParam("request_time", requestTime + "");
        CaseConfig.CaseParam total_time = new CaseConfig.CaseParam("total_time", totalTime + "");
        CaseConfig.CaseParam retry_num = new CaseConfig.CaseParam("retry_num", retry + "");
        CaseConfig.CaseParam pre_stats = new CaseConfig.CaseParam("pre_stats", status + "");

        CaseConfig config = new CaseConfig(2, 1, "gid_get_success", 0, 0, type, request_time, total_time, retry_num, pre_stats);
        for (EventSink sink : listeners.values()) {
            if (sink != null) {
                sink.onEventRemoved(config);
            }
        }
    }

    public static void setDebugConfig(String config) {
        if (Logger.getLevel() <= 3) {
            Logger.debug("GidStatics", "set de " + config);
        }
        // An empty or null config turns off all three events.
        if (TextUtils.isEmpty(config)) {
            closeGetGidFail = true;
            closeGetGidSuccess = true;
            closeGidExtendResult = true;
            return;
        }
        // Each event is enabled only when its name appears in quotes. The closing quote keeps
        // "gid_extend_result" from matching inside longer names such as gid_extend_result_success.
        closeGetGidFail = !config.contains(String.format("\"%s\"", "gid_get_fail"));
        closeGetGidSuccess = !config.contains(String.format("\"%s\"", "gid_get_success"));
        config.contains(String.format("\"%s\"", "gid_extend_result_success"));
        config.contains(String.format("\"%s\"", "gid_extend_result_fail"));
        closeGidExtendResult = !config.contains(String.format("\"%s\"", "gid_extend_result"));
        config.contains(String.format("\"%s\"", "gid_extend_set_fail"));
    }

    public static void registerListener(String name, EventSink listener) {
        listeners.put(name, listener);
    }

    public static void trackGidExtendResult(boolean isAutoGet, String reason, boolean isSuccess, String extra, long duration) {
        if (Logger.getLevel() <= 3) {
            Logger.debug("GidStatics", "auto ger r=" + isAutoGet + ",reason=" + reason + ",isSuccess=" + isSuccess + ",extraInfo=" + extra + ",closeGidExtendResult=" + closeGidExtendResult);
        }
        if (closeGidExtendResult) {
            return;
        }
        // num is 1 when the result came after a retry, as GidExtendTask passes it.
        CaseConfig.CaseParam isAuto_ = new CaseConfig.CaseParam("num", isAutoGet ? "1" : "0");
        CaseConfig.CaseParam reason_ = new CaseConfig.CaseParam("reason", reason + "");
        CaseConfig.CaseParam status = new CaseConfig.CaseParam("status", !isSuccess ? "0" : "1");
        CaseConfig.CaseParam extend_info = new CaseConfig.CaseParam("extend_info", extra + "");
        CaseConfig.CaseParam duration_ = new CaseConfig.CaseParam("duration", "" + duration);

        CaseConfig config = new CaseConfig(2, 1, "gid_extend_result", 0, 0, isAuto_, reason_, status, extend_info, duration_);
        for (EventSink sink : listeners.values()) {
            if (sink != null) {
                sink.onEventRemoved(config);
            }
        }
    }
}
