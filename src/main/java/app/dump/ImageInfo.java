/*
 * Holds image JSON data, written as the Image file when dumped.
 */
package app.dump;

import org.json.JSONObject;

public class ImageInfo extends DumpInfo{
    public JSONObject data ;
}
