/*
 * Wraps upload results in a JSON object with a single "file_list" array: two results give
 * {"file_list":[{...},{...}]}, and null or empty input gives an empty array.
 */
package apm.upload;

import androidx.annotation.RestrictTo;

import app.log.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FileListJson {
    public static String buildFileListBody(ArrayList<JSONObject> fileList) {
        JSONObject body = new JSONObject();
        JSONArray array = (fileList == null || fileList.size() == 0) ?
                new JSONArray() : new JSONArray(fileList);

        try {
            body.put("file_list", array);
        } catch (JSONException e) {
            Logger2.logError("buildFileListBody errors.", e);
        }

        return body.toString();
    }
}
