/*
 * Times the camera release up to after_camera_release, and passes each timestamp read and each
 * recorded step result to OnlineLogHelper.logTimestamp.
 */
package app.camera.event;

import androidx.annotation.NonNull;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出相机事件
 */
public class QuitCameraEvent extends StatisticsEvent {
    public QuitCameraEvent(EventCache cache, EventCallback callback) {
        super("quit_camera", cache, callback);
    }

    @Override
    public synchronized long getTimestamp(String key) {
        long ret = super.getTimestamp(key);
        // Every result, including 0, is also handed to OnlineLogHelper.logTimestamp.
        OnlineLogHelper.logTimestamp(key, ret, 0);
        return ret;
    }

    @Override
    public boolean isEnabled() {
        // after_camera_release names the closing step, which endEvent adds only when earlier steps
        // were recorded.
        return super.endEvent(0, "after_camera_release");
    }

    @Override
    public boolean fillExtraData(JSONObject labelJson, JSONObject bagJson, JSONObject bags) throws JSONException {
        super.fillExtraData(labelJson, bagJson, bags);
        if (bagJson.has("before_render_release")) {
            long internalRelease = 0;
            if (bagJson.has("internal_release")) {
                internalRelease = bagJson.getLong("internal_release");
            }
            // bagJson is the metric object. before_render_release 200 with internal_release 80
            // yields gl_resource_release 120, and a missing internal_release counts as 0.
            long resourceRelease = bagJson.getLong("before_render_release") - internalRelease;
            bagJson.put("gl_resource_release", resourceRelease);
        }
        return true;
    }

    @Override
    public synchronized long recordStep(@NonNull String eventKey, int eventIndex, boolean strict, String traceId, Long timeStamp) {
        long ret = super.recordStep(eventKey, eventIndex, strict, traceId, timeStamp);
        // The result is logged even when it is -1 for a rejected step.
        OnlineLogHelper.logTimestamp(eventKey, ret, 0);
        return ret;
    }
}
