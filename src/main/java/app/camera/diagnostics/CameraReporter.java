/*
 * Reports take-picture statistics for one camera session through the event reporter that
 * StatisticsHolder supplies. Each take call raises a pending count for its kind (capture or
 * picture) and each result call lowers it, so pictureCounts tracks results still owed;
 * finishTakePictureResult turns what is left into failure events. The counting methods share the
 * object's monitor and call one another while holding it, which works because Java monitors are
 * reentrant.
 */
package app.camera.diagnostics;

import android.text.TextUtils;

import app.camera.util2.CameraLog;

import java.util.HashMap;
import java.util.Map;

public class CameraReporter {

    private static final String TAG = "CameraReporter";

    /**
     * Pending result counts keyed by isCapture, true for capture and false for picture, so it
     * holds at most two entries; a key is removed once its count would reach zero.
     */
    public final Map<Boolean, Integer> pictureCounts = new HashMap<>(2);
    /**
     * traceId goes into every take-picture event, while sessionId is sent only with engine size
     * errors.
     */
    public String traceId;
    public String sessionId;

    public CameraReporter(String traceId, String sessionId) {
        this.traceId = traceId;
        this.sessionId = sessionId;
    }

    /**
     * 上报拍照或者拍摄
     *
     * @param isCapture 是否是拍摄
     */
    public synchronized void reportTakePicture(boolean isCapture) {
        Map<String, Object> intInfo = new HashMap<>(2);
        intInfo.put("take_picture_type", isCapture ? "capture" : "picture");

        Map<String, Long> longInfo = new HashMap<>(2);
        // The take event carries take_picture 1 with zero success and failure; result events use
        // the same event name with take_picture 0 plus the outcome count.
        longInfo.put("take_picture", 1L);
        longInfo.put("success", 0L);
        longInfo.put("failure", 0L);

        Map<String, Object> mapInfo = new HashMap<>(2);
        mapInfo.put("trace_id", traceId);
        // 上报拍照事件
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]report a picture event to apm,isCapture:" + isCapture);
        }
        // Records one pending result for this kind, which the matching result report later
        // removes.
        plusPictureResult(isCapture);
        StatisticsHolder.getReporter().getEventReporter().reportEvent("camera_sdk_take_picture_event", intInfo, longInfo, mapInfo);
    }

    /**
     * 上报拍照或者拍摄结果
     *
     * @param isCapture   是否是拍摄
     * @param isSuccess   是否成功
     * @param failureType 失败类型
     * @param failureMsg  失败信息
     */
    public synchronized void reportPictureResult(boolean isCapture, boolean isSuccess,
                                                 String failureType, String failureMsg) {
        // Delegates with times 1, so exactly one success or one failure is counted.
        reportPictureResultWithTimes(isCapture, isSuccess, failureType, failureMsg, 1L);
    }

    public final synchronized void reportPictureResultWithTimes(boolean isCapture, boolean isSuccess,
                                                                String failureType, String failureMsg,
                                                                long times) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]report a picture result event to apm,isCapture:"
                    + isCapture + ",isSuccess:" + isSuccess + ",failureType:" + failureType
                    + ",failureMsg:" + failureMsg + ",times:" + times);
        }

        Map<String, Object> intInfo = new HashMap<>(2);
        intInfo.put("take_picture_type", isCapture ? "capture" : "picture");

        Map<String, Long> longInfo = new HashMap<>(2);
        longInfo.put("take_picture", 0L);
        // times lands in exactly one of the two keys; for example isSuccess false with times 3
        // sends success 0 and failure 3.
        longInfo.put("success", isSuccess ? times : 0L);
        longInfo.put("failure", isSuccess ? 0L : times);

        Map<String, Object> mapInfo = new HashMap<>(2);
        mapInfo.put("trace_id", traceId);
        // TextUtils.isEmpty is true for both null and an empty string, so in those cases the key
        // is left out of the event.
        if (!TextUtils.isEmpty(failureType)) {
            mapInfo.put("failure_type", failureType);
        }
        if (!TextUtils.isEmpty(failureMsg)) {
            mapInfo.put("failure_msg", failureMsg);
        }
        // 上报拍照回调事件,同时清理缓存数据
        minusPictureResult(isCapture);
        StatisticsHolder.getReporter().getEventReporter().reportEvent("camera_sdk_take_picture_event", intInfo, longInfo, mapInfo);
    }

    /**
     * 上报遗漏的拍照回调结果。
     */
    public synchronized void finishTakePictureResult() {
        if (CameraLog.isEnabled() && pictureCounts.size() > 0) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]finishTakePictureResult,size:" + pictureCounts.size());
        }
        // 遍历副本，上报时会修改 pictureCounts
        for (Map.Entry<Boolean, Integer> entry : new HashMap<>(pictureCounts).entrySet()) {
            // Only positive counts are reported, each as a single failure event whose times is the
            // leftover count, with type lose_callback and no message.
            if (entry.getValue() != null && entry.getValue() > 0) {
                reportPictureResultWithTimes(entry.getKey(), false, "lose_callback",
                        null, entry.getValue());
            }
        }
        // Needed because each report above lowers its count by only one: {true=3} is reported with
        // times 3 but leaves {true=2}, and only this clear resets the map.
        pictureCounts.clear();
    }

    public final synchronized void minusPictureResult(boolean isCapture) {
        // Trace: a stored 1 becomes 0 and the key is removed; a stored 2 becomes 1 and is written
        // back. With no entry times stays null, the remove does nothing and the log prints null.
        Integer times = pictureCounts.get(isCapture);
        if (times != null) {
            times--;
        }
        if (times != null && times.intValue() > 0) {
            pictureCounts.put(isCapture, times);
        } else {
            pictureCounts.remove(isCapture);
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]minusPictureResult,isCapture:" + isCapture + ",times:" + times);
        }
    }

    public final synchronized void plusPictureResult(boolean isCapture) {
        Integer times = pictureCounts.get(isCapture);

        // A missing key starts at 1; otherwise the count is incremented and stored again, so 2
        // becomes 3.
        if (times == null) {
            times = 1;
        } else {
            times = times + 1;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]plusPictureResult,isCapture:" + isCapture + ",times:" + times);
        }
        pictureCounts.put(isCapture, times);
    }

    /**
     * 上报EGL错误码
     *
     * @param errorCode 错误码
     */
    public void reportEglError(int errorCode) {
        // The code is sent as lowercase hex without prefix, for example 255 as ff and -1 as
        // ffffffff. It touches no counts, so it takes no lock.
        StatisticsHolder.getReporter().getEventReporter().logCustomEvent("event_name_egl_error", "egl_error", Integer.toHexString(errorCode));
    }


    /**
     * 上报引擎尺寸错误
     *
     * @param position 发生错误的位置
     */
    public void reportEngineSizeError(String position) {
        // traceId and sessionId may be null; HashMap accepts null values and they are passed on as
        // they are.
        Map<String, String> info = new HashMap<String, String>(4);
        info.put("position", position);
        info.put("traceId", traceId);
        info.put("sessionId", sessionId);
        StatisticsHolder.getReporter().getEventReporter().reportStringEvent("event_name_engine_size_error", info);
    }

}
