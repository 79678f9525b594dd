/*
 * Holds video JSON data, written as the Video file when dumped.
 */
package app.dump;

import org.json.JSONObject;

public class VideoInfo extends DumpInfo{

    public JSONObject data ;

}
