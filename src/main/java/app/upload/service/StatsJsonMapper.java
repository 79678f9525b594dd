/*
 * Builds the statistics JSON of one upload record field by field, turning its id and url lists
 * into arrays and its trace notes into an array of their messages.
 */
package app.upload.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import puff.upload.TraceNote;

/**
 * Turns an upload record into the JSON that the statistics upload sends.
 */
public final class StatsJsonMapper {
    private StatsJsonMapper() {
    }

    public static JSONObject toJson(UploadStatistics record) throws JSONException {
        JSONObject json = new JSONObject();
        // A null record still yields an object, just an empty one.
        if (record == null) {
            return json;
        }
        // org.json drops a key whose value is null, so unset text fields are absent from the
        // output rather than null.
        json.put("module", record.module);
        json.put("file_type", record.fileType);
        json.put("file_size", record.fileSize);
        json.put("file_key", record.fileKey);
        json.put("network", record.networkType);
        json.put("server", record.server);
        json.put("status_code", record.statusCode);
        json.put("success", record.success);
        json.put("canceled", record.canceled);
        json.put("mode", record.uploadMode);
        json.put("threads", record.threadCount);
        json.put("start_time", record.startTime);
        json.put("end_time", record.endTime);
        json.put("sent_bytes", record.sentBytes);
        json.put("error", record.errorMessage);
        json.put("request_ids", new JSONArray(record.requestIds));
        json.put("urls", new JSONArray(record.requestUrls));
        JSONArray notes = new JSONArray();
        // Locks the record, the same monitor that addNote uses, so a note added on another thread
        // cannot change the list in the middle of this loop.
        synchronized (record) {
            for (TraceNote note : record.notes) {
                notes.put(note.getMessage());
            }
        }
        json.put("trace", notes);
        // The detail key is only present when the record has detail JSON.
        if (record.detailJson != null) {
            json.put("detail", record.detailJson);
        }
        return json;
    }
}
