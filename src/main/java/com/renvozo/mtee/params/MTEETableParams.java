/*
 * Holds a keyed, dynamically typed set of table parameters whose keys, types and native handles
 * come from the native group object. load rebuilds the map from the native listing, reusing an
 * existing Java object when its key and type still match and creating one through
 * MTEETableParamUtil otherwise. setNativeInstance rebinds the kept entries and drops keys the
 * native side no longer lists, and sync pushes every entry. Three cache arrays and a three-slot
 * Object array carry the native listing between calls.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

import com.renvozo.mtee.params.table.MTEETableParamBase;
import com.renvozo.mtee.params.table.MTEETableParamUtil;

import java.util.HashMap;

/**
 * use @see {@link MTEETableParamUtil}
 * */
public class MTEETableParams extends MTEEBaseParams {
    @NonNull
    public final HashMap<String, MTEETableParamBase> tableParams;

    /**
     * Scratch map filled during load and then swapped into tableParams. Keys missing from the
     * native listing drop out, while reused entries keep their identity.
     */
    private final HashMap<String, MTEETableParamBase> tableParamsCache;

    /**
     * Arrays from the last native listing, aligned by index: keys[i] has type types[i] and handle
     * instances[i]. They start empty and are handed back to native on the next call.
     */
    private String[] paramKeyCache;
    private int[] paramTypeCache;
    private long[] paramInstanceCache;
    /**
     * In/out holder for native_getParams: slot 0 holds the key array, slot 1 the type array and
     * slot 2 the handle array.
     */
    private final Object[] paramJniGetCache;

    public MTEETableParams() {
        tableParams = new HashMap<>();
        tableParamsCache = new HashMap<>();
        paramKeyCache = new String[0];
        paramTypeCache = new int[0];
        paramInstanceCache = new long[0];
        paramJniGetCache = new Object[3];
    }

    public MTEETableParams(@NonNull MTEETableParams params) {
        super(params);
        tableParams = new HashMap<>();
        tableParamsCache = new HashMap<>();
        paramKeyCache = new String[0];
        paramTypeCache = new int[0];
        paramInstanceCache = new long[0];
        paramJniGetCache = new Object[3];

        for (java.util.Map.Entry<String, MTEETableParamBase> entry : params.tableParams.entrySet()) {
            // Values are cloned rather than shared with the source. The caches start empty and
            // fill on the first load.
            tableParams.put(entry.getKey(), entry.getValue().clone());
        }
    }

    public void copyFrom(@NonNull MTEETableParams params) {
        super.copyFrom(params);
        // Clearing first ensures keys that exist here but not in the source don't survive.
        tableParams.clear();
        for (java.util.Map.Entry<String, MTEETableParamBase> entry : params.tableParams.entrySet()) {
            tableParams.put(entry.getKey(), entry.getValue().clone());
        }
    }

    private void getParamsFromNative() {
        paramJniGetCache[0] = paramKeyCache;
        paramJniGetCache[1] = paramTypeCache;
        paramJniGetCache[2] = paramInstanceCache;
        // Native code may put a new array in any slot, so the fields are read back after the call.
        // A slot holding another type would throw ClassCastException.
        native_getParams(nativeInstance, paramJniGetCache);
        paramKeyCache = (String[]) paramJniGetCache[0];
        paramTypeCache = (int[]) paramJniGetCache[1];
        paramInstanceCache = (long[]) paramJniGetCache[2];
    }

    @Override
    public void load() {
        super.load();
        // Without a handle there is nothing to list, so the map is left unchanged.
        if (nativeInstance == 0) {
            return;
        }
        getParamsFromNative();
        final String[] keys = paramKeyCache;
        final int[] types = paramTypeCache;
        final long[] instances = paramInstanceCache;
        tableParamsCache.clear();

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            int type = types[i];
            long instance = instances[i];
            MTEETableParamBase param = tableParams.get(key);
            // An entry is reused only when both key and type match. For example, key "a" held as
            // type 2 but now listed as type 3 gets a new object. A null from the factory skips the
            // key, which then disappears from tableParams.
            if (param == null || param.type != type) {
                param = MTEETableParamUtil.createByTypeAndInstance(type, instance);
            }
            if (param == null) {
                continue;
            }
            // Reused entries are rebound too, because their handle can differ from the one seen at
            // the previous load.
            MTEETableParamUtil.setNativeInstance(param, instance);
            MTEETableParamUtil.load(param);
            tableParamsCache.put(key, param);
        }
        // tableParams is final and public, so its contents are replaced in place rather than the
        // map itself.
        tableParams.clear();
        tableParams.putAll(tableParamsCache);
    }

    @Override
    public void setNativeInstance(long instance) {
        nativeInstance = instance;
        // A zero handle drops every entry, since there is no listing to match against.
        if (instance == 0) {
            tableParams.clear();
            return;
        }
        getParamsFromNative();
        final String[] keys = paramKeyCache;
        final long[] instances = paramInstanceCache;
        //对照回去，更新java的
        java.util.Iterator<String> iter = tableParams.keySet().iterator();
        // Each held key is found by a linear search over the listing. Keys that are not listed are
        // removed through the iterator, which avoids ConcurrentModificationException. Unlike load,
        // this creates no new entries and does not check types.
        while (iter.hasNext()) {
            String currentKey = iter.next();
            boolean matched = false;
            long currentInstance = 0;
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                if (currentKey.equals(key)) {
                    matched = true;
                    currentInstance = instances[i];
                    break;
                }
            }
            if (matched) {
                MTEETableParamUtil.setNativeInstance(tableParams.get(currentKey), currentInstance);
            } else {
                iter.remove();
            }
        }
    }

    @Override
    public void sync() {
        super.sync();
        // Entries are not synced while unbound, because their handles would not be refreshed.
        if (nativeInstance == 0) {
            return;
        }
        for (MTEETableParamBase param : tableParams.values()) {
            MTEETableParamUtil.sync(param);
        }
    }

    private native void native_getParams(long self, Object[] objects);
}
