/*
 * Holds JSON data that MediaDumpControl writes under the ARCore file name.
 */
package app.dump;

import org.json.JSONObject;

public class ArCoreInfo extends DumpInfo {
    public JSONObject data;
}
