/*
 * Keeps the server's AB codes beside the predefined data and rebuilds the reported payloads only
 * after a change. fromBytes restores a cache from the bytes that serialize saved. loadFromJson and
 * setPredefined set dirty, and getPayloads rebuilds the payloads when dirty is set. Every instance
 * method declared here locks the instance.
 */
package ab.testing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.nio.charset.StandardCharsets;

import analytics.reporting.TeemoLogger;

/**
 * The codes the AB server sent, with the predefined ones beside them. Saved to and read from
 * teemo_ab.dat as the JSON of its first payload.
 */
public class AbRemoteCache extends AbCodeCache {
    public PredefinedData predefined;

    public AbRemoteCache() {
        this(0);
    }

    public AbRemoteCache(long timeout) {
        super();
        this.timeout = timeout;
    }

    /** Null for missing or unreadable data. */
    public static AbRemoteCache fromBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // The timeout is Long.MAX_VALUE when the file lacks one, because loadFromJson
            // overwrites it only when the key is present; last_access falls back to the current
            // time.
            AbRemoteCache cache = new AbRemoteCache(json.optLong("timeout", Long.MAX_VALUE));
            cache.loadFromJson(json, json.optLong("last_access", System.currentTimeMillis()));
            return cache;
        } catch (JSONException e) {
            // Text that is not valid JSON ends here, and so does JSON without the ab_codes array
            // that getJSONArray requires.
            TeemoLogger.info("AbRemoteCache", "bad cache file");
            return null;
        }
    }

    /** Reads {"ab_codes":[{code,type,status,excluded,sticky}], "timeout": ms}. */
    public synchronized void loadFromJson(JSONObject json, long now) throws JSONException {
        JSONArray array = json.getJSONArray("ab_codes");
        AbCodeItem[] items = new AbCodeItem[array.length()];
        for (int i = 0; i < array.length(); i++) {
            items[i] = AbCodeItem.fromJson(array.getJSONObject(i));
        }
        // The array is replaced, not merged, so codes the server left out are dropped along with
        // their entered counts.
        codes = items;
        if (json.has("timeout")) {
            timeout = json.getLong("timeout");
        }
        lastAccess = now;
        dirty = true;
    }

    public synchronized void setPredefined(PredefinedData data) {
        predefined = data;
        dirty = true;
    }

    public synchronized void updatePredefined(PredefinedData data) {
        setPredefined(data);
    }

    public synchronized boolean isValid() {
        return codes != null;
    }

    public synchronized boolean needsRefresh() {
        return isExpired();
    }

    public synchronized void refreshCodes() {
        refresh();
    }

    public synchronized byte[] serialize() {
        String[] payloads = getPayloads();
        // Only the first payload is saved; when there is none, the empty array makes fromBytes
        // return null on the next read.
        return payloads[0] == null ? new byte[0] : payloads[0].getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized String[] getPayloads() {
        // dirty is cleared before building, and the instance lock keeps a concurrent mutator from
        // slipping in between.
        if (dirty || __cache__ == null) {
            dirty = false;
            __cache__ = buildCodeJson(this, predefined);
        }
        return __cache__;
    }

    /** The codes of one type; encoded leaves out the excluded ones. */
    public synchronized String getCode(int type, boolean encoded) {
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object().key("ab_codes").array();
            if (codes != null) {
                for (AbCodeItem item : codes) {
                    // For example, if one of two type-1 codes is excluded, getCode(1, true) writes
                    // just the other one; if none are left, the result is {"ab_codes":[]}.
                    if (item.getType() == type && !(encoded && item.isExcluded())) {
                        item.writeJson(stringer);
                    }
                }
            }
            stringer.endArray().endObject();
            return stringer.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
