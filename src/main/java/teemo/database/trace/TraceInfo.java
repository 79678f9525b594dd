/*
 * Holds one monitoring record: identifiers, source, info text, a remaining limit and update flags.
 * It is built from ContentValues or a constructor, and written out as a Gson JsonObject that
 * carries only the string fields.
 */
package teemo.database.trace;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.gson.JsonObject;

import analytics.reporting.TeemoLogger;

/**
 * 监控记录
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TraceInfo {
    /**
     * 监控ID
     */
    public String traceId;
    public String modelId;
    public String from;
    public String info;
    /**
     * 剩余限制次数
     */
    public int limit;
    /**
     * Defaults to false unless the seven-argument constructor supplies it.
     */
    public boolean isUpdate;

    /**
     * Defaults to 1 in the five-argument constructor.
     */
    public int updateType;

    //====== Construction

    public TraceInfo(String traceId, String modelId, String from, String info, int limit) {
        this.traceId = traceId;
        this.modelId = modelId;
        this.from = from;
        this.info = info;
        this.limit = limit;
        this.isUpdate = false;
        this.updateType = 1;
    }

    public TraceInfo(String traceId, String modelId, String from, String info, int limit, boolean infoUpdate, int infoUpdateType) {
        this.traceId = traceId;
        this.modelId = modelId;
        this.from = from;
        this.info = info;
        this.limit = limit;
        this.isUpdate = infoUpdate;
        this.updateType = infoUpdateType;
    }

    public static TraceInfo fromContentValues(@NonNull ContentValues values) {
        // Returns null for a null map despite the @NonNull hint.
        if (null == values) return null;
        // A missing limit, is_update or update_type comes back as null from ContentValues and
        // throws NullPointerException when it is unboxed into the primitive parameters.
        return new TraceInfo(
                values.getAsString("trace_id"),
                values.getAsString("model_id"),
                values.getAsString("from"),
                values.getAsString("info"),
                values.getAsInteger("limit"),
                values.getAsBoolean("is_update"),
                values.getAsInteger("update_type")
        );
    }


    /**
     * Only the four string fields go out, without limit or the update flags; any exception is
     * logged with modelId and turns into null.
     */
    public JsonObject toJson() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("trace_id", traceId);
            jsonObject.addProperty("model_id", modelId);
            jsonObject.addProperty("from", from);
            jsonObject.addProperty("info", info);
            return jsonObject;
        } catch (Exception e) {
            TeemoLogger.error("Trace", "error - flush json object" + modelId);
        }
        return null;
    }


    @Override
    public String toString() {
        // Includes every field, unlike toJson.
        return "TraceInfo{" +
                "traceId='" + traceId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", from='" + from + '\'' +
                ", info='" + info + '\'' +
                ", limit=" + limit +
                "', isUpdate=" + isUpdate +
                "', infoUpdateType=" + updateType +
                '}';
    }


}
