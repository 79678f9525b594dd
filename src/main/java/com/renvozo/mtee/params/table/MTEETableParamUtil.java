/*
 * Static helpers for table parameters: a factory that turns a native type code and handle into the
 * matching subclass, and thin wrappers that forward to setNativeInstance, load and sync.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamUtil {
    /**
     * Codes 1 to 5 map to slider, color, switch, string and position, matching the type each
     * constructor sets. Any other code returns null and stores no handle. The result is not
     * loaded, so callers must run load before reading its values.
     */
    public static MTEETableParamBase createByTypeAndInstance(int type, long nativeInstance) {
        MTEETableParamBase param = null;

        switch (type) {
            case 1:
                param = new MTEETableParamSlider();
                break;
            case 2:
                param = new MTEETableParamColor();
                break;
            case 3:
                param = new MTEETableParamSwitch();
                break;
            case 4:
                param = new MTEETableParamString();
                break;
            case 5:
                param = new MTEETableParamPosition();
                break;
            default:
                break;
        }
        if (param != null) {
            param.setNativeInstance(nativeInstance);
        }
        return param;
    }

    public static void setNativeInstance(@NonNull MTEETableParamBase param, long instance) {
        param.setNativeInstance(instance);
    }

    public static void load(@NonNull MTEETableParamBase param) {
        param.load();
    }

    public static void sync(@NonNull MTEETableParamBase param) {
        param.sync();
    }
}
