/*
 * Times opening the camera up to the first preview and labels the run as a cold or warm boot. When
 * the path check runs, a run not marked coldStart is cleared instead of reported.
 */
package app.camera.event;

import app.camera.util2.CameraLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开摄像头事件
 */
public class OpenCameraEvent extends StatisticsEvent {
    /**
     * 是否已检查过启动路径
     */
    public boolean pathChecked;
    /**
     * 冷启动标识
     * true 代表冷启动
     */
    public boolean coldStart;

    public OpenCameraEvent(EventCache cache, EventCallback callback) {
        super("open_camera", cache, callback);

    }

    @Override
    public boolean isEnabled() {
        EventCache cache = getEventData();
        boolean started = cache != null && cache.getLongObject(getEventName()) != null;
        // The path check runs once per object. After the first call that finds a recorded start,
        // pathChecked stays true and later calls go straight to endEvent. A warm start found by
        // the check clears the event and reports nothing.
        if (started && !pathChecked) {
            //事前没有检测到加载路径
            pathChecked = true;
            if (!coldStart) {
                //没有经过冷启动流程，清除数据
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("StatisticsEvent", "open_camera the current path has not cold-started. ignore");
                }
                clearEvent();
                return false;
            }
        }
        return super.endEvent(0, "open_preview");
    }

    @Override
    public boolean fillExtraData(JSONObject labelJson, JSONObject bagJson, JSONObject bags) throws JSONException {
        super.fillExtraData(labelJson, bagJson, bags);
        long internalInit = 0;
        long resourceInit;
        labelJson.put("boot_type", coldStart ? "cold" : "warm");
        if (bagJson.has("after_render_prepare")) {
            if (bagJson.has("internal_init")) {
                internalInit = bagJson.getLong("internal_init");
            }
            // bagJson here is the metric object. With after_render_prepare 120 and internal_init
            // 45, the metric gets gl_resource_init 75; without internal_init, the whole
            // after_render_prepare value is used.
            resourceInit = bagJson.getLong("after_render_prepare") - internalInit;
            bagJson.put("gl_resource_init", resourceInit);
        }
        return true;
    }
}
