/*
 * Collects the per-key engine results that a change reports, for later pickup. recordChange and
 * recordComplexChange write a value and its success flag into one pending MaterialConfig and
 * remember the restore flag and listener. load returns a copy of the inherited material, a copy of
 * the pending config, the listeners and the restore flag, then resets them. load and both record
 * methods are synchronized on this instance, so a load never sees half of a record call.
 */
package material.loader.impl;

import app.ar.listener.ArDataListener;
import effect.params.MaterialConfig;
import effect.params.MaterialLoader;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 材质同步路径，只为同步生效成功的值到复原的data中
 */

public class MaterialAppliedResultSyncPath extends MaterialLoader {

    public Boolean pendingRestore;
    public MaterialConfig pendingConfig;

    @Override
    public synchronized Result load() {
        List<ArDataListener> dataListeners = null;
        MaterialConfig temp = null, shadow = null;
        Boolean restore = null;
        // Nothing is returned, and nothing is cleared, until some change was recorded and material
        // is set.
        if (pendingConfig != null && material != null) {
            shadow = new MaterialConfig();
            shadow.copyFrom(pendingConfig);

            temp = new MaterialConfig();
            temp.copyFrom(material);
            if (pendingEffects.size() > 0) {
                dataListeners = new ArrayList<>();
                dataListeners.addAll(pendingEffects);
            }
            restore = pendingRestore;
            // 清除数据
            pendingConfig = null;
            pendingEffects.clear();
            pendingRestore = null;
        }
        return temp != null && shadow != null ? new Result(temp, shadow, dataListeners, restore) : null;
    }

    public synchronized void recordChange(int key, String value, boolean success, boolean restore, ArDataListener dataListener) {

        MaterialConfig material = obtainPendingConfig(dataListener, restore);
        if (material != null) {
            material.putConfig(key, value);
            material.getBoolConfigs().put(key, success);
        } else {
            CameraLog.logInfo("MaterialAppliedResultSyncPath", "material is null");
        }
    }

    public synchronized void recordComplexChange(int key, String value, boolean success, boolean restore, ArDataListener dataListener) {
        MaterialConfig material = obtainPendingConfig(dataListener, restore);
        if (material != null) {
            material.putComplexConfig(key, value);
            material.getComplexBoolConfigs().put(key, success);
        } else {
            CameraLog.logInfo("MaterialAppliedResultSyncPath", "material is null");
        }
    }

    /**
     * Not synchronized itself, but both record methods call it while holding the instance lock.
     * The restore flag is overwritten on each record, so the last one wins, and each listener is
     * added only once.
     */
    public final MaterialConfig obtainPendingConfig(ArDataListener dataListener, boolean restore) {
        pendingRestore = restore;

        if (pendingConfig == null) {
            pendingConfig = new MaterialConfig();
        }
        if (dataListener != null && !pendingEffects.contains(dataListener)) {
            pendingEffects.add(dataListener);
        }
        return pendingConfig;
    }
}
