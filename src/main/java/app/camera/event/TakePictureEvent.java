/*
 * Records a photo capture as a "take_picture_event" statistics event. The reporter callbacks store
 * the photo width and height and a camera-type label. finish ends the event under
 * "system_callback". fillExtraData adds the base fields, then the camera type and the size.
 */
package app.camera.event;

import android.text.TextUtils;

import app.camera.diagnostics.api.EglReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePictureEvent extends StatisticsEvent implements EglReporter {

    public long photoWidth, photoHeight;//拍照的宽高
    public String cameraType;//camera's type


    public TakePictureEvent(EventCache eventCache, StatisticsEvent.EventCallback callback) {
        super("take_picture_event", eventCache, callback);
    }

    @Override
    public void reportEglVersion(int width, int height) {
        this.photoWidth = width;
        this.photoHeight = height;
    }

    @Override
    public void reportEglErrorCode(int type) {
        // Only 1 maps to "Camera1". Any other value, including 0, gives "Camera2".
        this.cameraType = type == 1 ? "Camera1" : "Camera2";
    }

    @Override
    public boolean finish() {
        return super.endEvent(0, "system_callback");
    }

    @Override
    public boolean fillExtraData(JSONObject eventObj, JSONObject eventParams, JSONObject extraData) throws JSONException {
        super.fillExtraData(eventObj, eventParams, extraData);

        // camera_type is left out until reportEglErrorCode has set it. The width and height are
        // always written and stay 0 if never reported.
        if (!TextUtils.isEmpty(cameraType)) {
            eventObj.put("camera_type", cameraType);
        }
        eventParams.put("picture_photo_width", photoWidth);
        eventParams.put("picture_photo_height", photoHeight);
        return true;
    }

}
