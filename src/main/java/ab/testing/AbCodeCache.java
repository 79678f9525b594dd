/*
 * Keeps the A/B test code items in memory with an expiry window based on last access, and builds
 * their JSON forms. `lookupCode` and `mergeCodes` share the same state: `codes`, `lastAccess`,
 * `timeout` and `dirty`, guarded by the instance monitor through synchronized methods. Before a
 * non-dry lookup or any merge, an expired cache is refreshed, which resets every item and restarts
 * the window; otherwise the cache is only touched. `buildCodeJson` is static and reads the `codes`
 * and timing fields of a remote cache and predefined data into four JSON strings that differ by
 * type and exclusion filter.
 */
package ab.testing;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

import analytics.reporting.TeemoLogger;

public abstract class AbCodeCache {
    /**
     * Items searched by id; `lookupCode` treats null or empty as nothing found, and `mergeCodes`
     * grows it by swapping in a longer copy.
     */
    public AbCodeItem[] codes;
    /**
     * Wall-clock milliseconds of the last `touch` or `refresh`; `isExpired` measures elapsed time
     * from here.
     */
    public long lastAccess;
    /**
     * Expiry window in milliseconds; zero or negative disables expiry, since `hasTimeout` and
     * `isExpired` only act when it is above zero.
     */
    public long timeout;
    /**
     * Set true at construction, on `touch` and on `refresh`; nothing in this class clears it.
     */
    public boolean dirty;
    public String[] keys;
    public String[] __cache__;

    public AbCodeCache() {
        dirty = true;
        keys = new String[2];
        codes = new AbCodeItem[0];
        lastAccess = 0;
        timeout = 0;
    }

    /**
     * Appends "last_access", "timeout" and a version key to each non-null stringer, which must be
     * inside an open object with no pending key; an exception on one stringer is ignored and the
     * loop continues with the next.
     */
    public static void writeTimingFields(PredefinedData predefinedData, JSONStringer... stringers) {
        for (JSONStringer stringer : stringers) {
            if (stringer == null) {
                continue;
            }

            try {
                stringer.key("last_access").value(predefinedData.lastAccess);
                stringer.key("timeout").value(predefinedData.timeout);
                stringer.key("version").value("6.8.0");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same as the overload above but reads timing from a remote cache, and swallows only
     * `JSONException`.
     */
    public static void writeTimingFields(AbRemoteCache remoteCache, JSONStringer... stringers) {
        for (JSONStringer stringer : stringers) {
            if (stringer == null) {
                continue;
            }

            try {
                stringer.key("last_access").value(remoteCache.lastAccess);
                stringer.key("timeout").value(remoteCache.timeout);
                stringer.key("version").value("6.8.0");
            } catch (JSONException ignored) {
            }
        }
    }

    public synchronized void touch() {
        lastAccess = System.currentTimeMillis();
        dirty = true;
    }

    /**
     * Result slots: [0] all codes, [1] non-excluded codes, [2] remote codes of type 3, [3]
     * non-excluded remote codes of type 3; predefined codes only reach [0] and [1]. Example:
     * remote A(type 3), B(type 3, excluded), C(type 1) gives [0] A,B,C, [1] A,C, [2] A,B, [3] A.
     * The strings are assigned only after every object is closed, so a `JSONException` leaves all
     * four slots null.
     */
    public static String[] buildCodeJson(AbRemoteCache rc, PredefinedData pc) {
        JSONStringer allStringer = new JSONStringer();
        JSONStringer extendStringer = new JSONStringer();
        JSONStringer type3Stringer = new JSONStringer();
        JSONStringer extendType3Stringer = new JSONStringer();
        String[] result = new String[4];
        try {
            allStringer.object().key("ab_codes").array();
            extendStringer.object().key("ab_codes").array();
            type3Stringer.object().key("ab_codes").array();
            extendType3Stringer.object().key("ab_codes").array();
            if (rc != null && rc.codes != null) {
                for (int i = 0; i < rc.codes.length; i++) {
                    rc.codes[i].writeJson(allStringer);
                    AbCodeItem codeItem = rc.codes[i];
                    if (codeItem.getType() == 3) {
                        codeItem.writeJson(type3Stringer);
                    }
                    if (!codeItem.isExcluded()) {
                        codeItem.writeJson(extendStringer);
                        if (codeItem.getType() == 3) {
                            codeItem.writeJson(extendType3Stringer);
                        }
                    }
                }
            }
            if (pc != null && pc.codes != null) {
                for (int i = 0; i < pc.codes.length; i++) {
                    pc.codes[i].writeJson(allStringer);
                    if (!pc.codes[i].isExcluded()) {
                        pc.codes[i].writeJson(extendStringer);
                    }
                }
            }
            allStringer.endArray();
            extendStringer.endArray();
            type3Stringer.endArray();
            extendType3Stringer.endArray();

            // Timing fields go after the arrays close and before the objects close, and come from
            // the remote cache when present, else from predefined data; with both null each object
            // holds only an empty "ab_codes" array.
            if (rc != null) {
                writeTimingFields(rc, allStringer, extendStringer, type3Stringer, extendType3Stringer);
            } else if (pc != null) {
                writeTimingFields(pc, allStringer, extendStringer, type3Stringer, extendType3Stringer);
            }
            allStringer.endObject();
            extendStringer.endObject();
            type3Stringer.endObject();
            extendType3Stringer.endObject();

            result[0] = allStringer.toString();
            result[1] = extendStringer.toString();
            result[2] = type3Stringer.toString();
            result[3] = extendType3Stringer.toString();
        } catch (JSONException e) {
            TeemoLogger.info("AD", "", e);
        }
        return result;
    }

    public synchronized boolean hasTimeout() {
        return (timeout > 0);
    }

    public abstract String[] getPayloads();

    /**
     * Returns four flags: [0] a matching id exists, [1] its status is 1, [2] it was entered or is
     * excluded (or, when nothing matched, whether a refresh happened), [3] it is sticky. The
     * matched id is written to `retCode[0]`.
     */
    public synchronized boolean[] lookupCode(int[] keys, int code, int[] retCode, boolean dryRun) {
        boolean expired = false;
        boolean[] result = new boolean[4];

        // With a null or empty `retCode`, a fresh local one-element array is used instead.
        if (retCode == null || retCode.length < 1) {
            retCode = new int[1];
            retCode[0] = code;
        }

        // No items: all flags false and the timing state is left untouched.
        if (codes == null || codes.length == 0) {
            return result;
        }

        // A dry run neither touches nor refreshes, so it never changes items or the expiry window.
        if (!dryRun) {
            if (isExpired()) {
                refresh();
                expired = true;
            } else {
                touch();
            }
        }

        // Outer loop over `keys` means the order of `keys`, not of `codes`, decides priority.
        // Example: keys {7,9}, code 5, item ids {9,5}: 7 has no match, 9 matches, so `retCode[0]`
        // becomes 9 and 5 is never checked.
        for (int j = 0; j < keys.length; j++) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].getId() == keys[j]) {
                    retCode[0] = keys[j];
                    // A dry run only reports that the id exists.
                    if (dryRun) {
                        result[0] = true;
                        result[1] = false;
                        result[2] = false;
                        result[3] = false;
                        return result;
                    }
                    // Excluded items are reported in [2] but never entered.
                    if (codes[i].isExcluded()) {
                        result[0] = true;
                        result[1] = false;
                        result[2] = true;
                        result[3] = false;
                        return result;
                    }
                    // `enter` runs before status and sticky are read, so [1] and [3] reflect the
                    // item after entering.
                    codes[i].enter();
                    result[0] = true;
                    result[1] = codes[i].getStatus() == 1;
                    result[2] = true;
                    result[3] = codes[i].isSticky();
                    return result;
                }
            }
        }

        // Reached only when no id in `keys` matched; then `code` itself is tried.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].getId() == code) {
                retCode[0] = code;
                if (dryRun) {
                    result[0] = true;
                    result[1] = false;
                    result[2] = false;
                    result[3] = false;
                    return result;
                }
                if (codes[i].isExcluded()) {
                    result[0] = true;
                    result[1] = false;
                    result[2] = true;
                    result[3] = false;
                    return result;
                }
                codes[i].enter();
                result[0] = true;
                result[1] = codes[i].getStatus() == 1;
                result[2] = true;
                result[3] = codes[i].isSticky();
                return result;
            }
        }
        result[0] = false;
        result[1] = false;
        // A refresh earlier in this call surfaces here as [2] = true.
        result[2] = expired;
        result[3] = false;
        return result;
    }

    /**
     * Example: timeout 60000, lastAccess 1000: at 62000 elapsed is 61000, so expired; at exactly
     * 61000 it is not, since the test is strictly greater.
     */
    public synchronized boolean isExpired() {
        return (timeout > 0
                && System.currentTimeMillis() - lastAccess > timeout);
    }

    /**
     * Resets each item and restarts the window from now.
     */
    public synchronized void refresh() {
        if (codes != null) {
            for (AbCodeItem ac : codes) {
                ac.reset();
            }
        }
        lastAccess = System.currentTimeMillis();
        dirty = true;
    }

    /**
     * `codesAndIns` maps id to an "in test" flag; only true flags cause an item to be entered.
     * Entered ids with status 1 go to `destStatus1` and sticky ones to `destStatus2`, and null
     * lists are replaced by fresh local ones. Returns true when any item was entered or a refresh
     * happened.
     */
    public synchronized boolean mergeCodes(SparseBooleanArray codesAndIns, int type, ArrayList<Integer> destStatus1, ArrayList<Integer> destStatus2) {
        // Empty input returns false without updating timing; an empty but non-null `codes` still
        // proceeds so new ids can be appended.
        if (codes == null || codesAndIns.size() <= 0) {
            return false;
        }
        int codesLen = codes.length;
        boolean changed = false;

        if (destStatus1 == null) {
            destStatus1 = new ArrayList<>();
        }
        if (destStatus2 == null) {
            destStatus2 = new ArrayList<>();
        }

        // Expiry is handled before merging, so a refresh resets all items and the true flags below
        // then enter them again.
        if (isExpired()) {
            refresh();
            changed = true;
        } else {
            touch();
        }

        // Works on a copy so the deletions below never alter the caller's array; if `clone`
        // throws, the entries are copied one by one.
        SparseBooleanArray copiedCodes;
        try {
            copiedCodes = codesAndIns.clone();
        } catch (Throwable t) {
            copiedCodes = new SparseBooleanArray(codesAndIns.size());
            for (int i = 0; i < codesAndIns.size(); i++) {
                int k = codesAndIns.keyAt(i);
                copiedCodes.put(k, codesAndIns.get(k));
            }
        }

        if (codesLen > 0) {
            for (int i = 0; i < codesLen; i++) {
                int key = codes[i].getId();
                // `get` returns false for absent ids, so only ids flagged true are entered.
                if (copiedCodes.get(key) && !codes[i].isExcluded()) {
                    codes[i].enter();
                    changed = true;
                    if (codes[i].getStatus() == 1) {
                        destStatus1.add(key);
                    }
                    if (codes[i].isSticky()) {
                        destStatus2.add(key);
                    }
                }
                // A known code, excluded or not, is never appended again as a new one.
                copiedCodes.delete(key);
            }
        }

        // All input ids were already known.
        if (copiedCodes.size() <= 0) {
            return changed;
        }

        // Codes not known yet are appended as new items
        AbCodeItem[] newCodes = new AbCodeItem[copiedCodes.size()];
        // Counts only the new ids flagged true; `newCodes` is sized for all leftovers, so only its
        // first `index` slots are used. Example: items {1,2}, input {2:true,3:true,4:false}: 2 is
        // entered, 3 appended and entered, 4 ignored, giving items {1,2,3}.
        int index = 0;
        for (int i = 0; i < copiedCodes.size(); i++) {
            int key = copiedCodes.keyAt(i);
            if (copiedCodes.get(key)) {
                AbCodeItem addItem = new AbCodeItem(key, type);
                addItem.enter();
                changed = true;
                if (addItem.getStatus() == 1) {
                    destStatus1.add(key);
                }
                if (addItem.isSticky()) {
                    destStatus2.add(key);
                }
                newCodes[index] = addItem;
                index++;
            }
        }
        // When every leftover flag is false, `codes` stays as it was.
        if (index > 0) {
            AbCodeItem[] result = new AbCodeItem[codesLen + index];
            if (codesLen > 0) {
                System.arraycopy(codes, 0, result, 0, codesLen);
            }
            System.arraycopy(newCodes, 0, result, codesLen, index);
            codes = result;
        }
        return changed;
    }
}
