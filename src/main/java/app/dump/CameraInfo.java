/*
 * Holds camera JSON data, written as the Camera file when dumped.
 */
package app.dump;

import org.json.JSONObject;

public class CameraInfo extends DumpInfo{
    public JSONObject data;
}
