/*
 * Insertion-ordered store of string parameters capped at maxCount entries, with a cached JSON
 * string rebuilt after each change when supportSave is set. putValues sends each ContentValues
 * entry through putValue and refreshes the cache only if something changed; removeKeys does the
 * same for deletions. toString returns the cache, which stays "{}" when saving is off.
 */
package teemo.database;

import android.content.ContentValues;

import lib.sdk.analytics.core.runtime.log.AnalyticsLogger;
import app.device.info.JsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class GlobalParams {
    /**
     * The live map, also returned by getParams, so callers share it rather than getting a copy.
     */
    public final LinkedHashMap<String, String> mStorage;
    public final boolean supportSave;
    public final int maxCount;
    public String mJson;

    /**
     * 构造全局参数, 利于缓存全局参数的JSON报文
     *
     * @param supportSave 是否支持JSON报文缓存
     * @param maxCount    全局参数最大数量
     */
    public GlobalParams(boolean supportSave, int maxCount) {
        this.supportSave = supportSave;
        this.maxCount = maxCount;
        mStorage = new LinkedHashMap<>(10);
        mJson = "{}";
    }

    /**
     * 构造全局参数
     */
    public GlobalParams() {
        this(true, 10);
    }

    /**
     * 添加全局参数
     */
    public int putValues(ContentValues contentValues) {
        boolean canInsert = true;
        int count = 0;
        for (Map.Entry<String, Object> keyValue : contentValues.valueSet()) {
            String key = keyValue.getKey();
            Object value = keyValue.getValue();
            // Once the map is full, canInsert stays false for the rest of this call, even if a
            // later empty value removes an entry; existing keys can still be updated.
            if (mStorage.size() >= maxCount) {
                canInsert = false;
                AnalyticsLogger.infoFormat("AppGlobalParams",
                        "Global params' count exceeded %d, new won't be added", maxCount);
            }
            // Null values become empty strings and therefore remove their keys.
            if (putValue(canInsert, key, value == null ? "" : value.toString()) > 0) {
                count++;
            }
        }
        if (count > 0) {
            updateJson();
        }
        return count;
    }

    /**
     * 添加全字段参数
     */
    public int putValue(boolean add, String key, String value) {
        // Key and value are cut to 100 characters, so two keys sharing their first 100 characters
        // map to one entry. The key must be non-null.
        if (key.length() > 100) {
            AnalyticsLogger.infoFormat("AppGlobalParams", "Key length exceeded %d", 100);
            key = key.substring(0, 100);
        }
        if (value.length() > 100) {
            AnalyticsLogger.infoFormat("AppGlobalParams", "value length exceeded %d", 100);
            value = value.substring(0, 100);
        }
        // An empty value deletes the key and counts as a change even when the key was absent,
        // which still makes putValues rebuild the JSON.
        if (value.length() == 0) {
            mStorage.remove(key);
            return 1;
        }
        // With add false, only existing keys are updated. Example: with maxCount 10 and 10 stored,
        // a new key returns 0, while an existing key is overwritten and returns 1.
        if (!add) {
            if (!mStorage.containsKey(key)) {
                return 0;
            }
        }
        mStorage.put(key, value);
        return 1;
    }

    /**
     * 删除特定param
     */
    public int removeKeys(String[] keys) {
        int count = 0;
        if (keys != null && keys.length != 0) {
            for (String key : keys) {
                if (mStorage.remove(key) != null) {
                    count++;
                }
            }
            if (count > 0) {
                updateJson();
            }
        }
        return count;
    }

    public void updateJson() {
        if (!supportSave) {
            return;
        }
        mJson = toJson();
    }

    public Map<String, String> getParams() {
        return mStorage;
    }

    /**
     * 获得全局参数的json报文
     *
     * @see GlobalParams#GlobalParams(boolean, int) supportSave 为true的情况下
     */
    @Override
    public String toString() {
        return mJson;
    }

    public String toJson() {
        JsonBuilder.Builder json = JsonBuilder.create(new JSONObject());
        int i = 0;
        for (Map.Entry<String, String> entry : mStorage.entrySet()) {
            json.putString(entry.getKey(), entry.getValue());
            i++;
            // Stops after maxCount entries, in insertion order.
            if (i >= maxCount) {
                break;
            }
        }
        return json.get().toString();
    }
}
