/*
 * Logs, when camera logging is on, the names of the boolean fields that are true on an
 * MTEEDataRequire, found by reflection over its declared fields.
 */
package engine.render.support;

import com.renvozo.mtee.query.MTEEDataRequire;

import app.camera.util2.CameraLog;

import java.lang.reflect.Field;

/**
 * MTEE 数据请求调试助手，将请求状态打印出来
 */
public class MteeDataDebugger {
    private static final String CLASS_NAME = "MTEEDebugUtil";

    public static void logDataRequire(MTEEDataRequire dataRequire) {
        // Returning early here means the reflection in describeDataRequire runs only when logging
        // is on.
        if (!CameraLog.isEnabled()) {
            return;
        }
        if (dataRequire == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(CLASS_NAME, "data require null");
            }
            return;
        }
        String strDataRequire = describeDataRequire(dataRequire);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(CLASS_NAME, "[AIEngine]ee dataRequire:" + strDataRequire);
        }
    }

    /**
     * Looks only at fields declared on the runtime class itself, not inherited ones. getBoolean
     * throws for non-boolean fields, and the empty catch skips them silently. Fields a=true and
     * b=false give "\na:true \n".
     */
    public static String describeDataRequire(MTEEDataRequire dataRequire) {
        if (dataRequire == null) {
            return null;
        }
        Class clazz = dataRequire.getClass();
        Field[] fields = clazz.getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        if (fields == null) {
            sb.append("null");
        } else {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    if (field.getBoolean(dataRequire)) {
                        sb.append(field.getName());
                        sb.append(":");
                        sb.append(true).append(" ");
                        sb.append("\n");
                    }
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }
}
