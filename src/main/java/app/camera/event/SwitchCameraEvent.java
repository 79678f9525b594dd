/*
 * Times a camera switch and labels its direction. The report is dropped unless setFrontToBack was
 * given a non-null value before the event ends.
 */
package app.camera.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换摄像头事件
 */
public class SwitchCameraEvent extends StatisticsEvent {
    public Boolean frontToBack;

    public SwitchCameraEvent(EventCache cache, EventCallback callback) {
        super("switch_camera", cache, callback);
    }

    public void setFrontToBack(Boolean frontToBack) {
        this.frontToBack = frontToBack;
    }


    @Override
    public boolean isEnabled() {
        return super.endEvent(0, "switch_camera_sdk");
    }

    @Override
    public boolean fillExtraData(JSONObject labelJson, JSONObject bagJson, JSONObject bags) throws JSONException {
        super.fillExtraData(labelJson, bagJson, bags);
        // Returning false makes reportEvent clear the event and return false without calling the
        // callback.
        if (frontToBack == null) {
            return false;
        } else {
            labelJson.put("switch_camera_type", frontToBack ? "front_to_back" : "back_to_font");
            return true;
        }
    }
}
