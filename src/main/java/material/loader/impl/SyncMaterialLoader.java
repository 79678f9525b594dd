/*
 * Applies a request to the loaded config one key at a time, taking configLock separately for each
 * key so an apply can run between keys. After every key, recordSyncResult reports the value and
 * outcome to a MaterialAppliedResultSyncPath, which the constructor's loader must be, and passes
 * the loaded config to loader.applyMaterial. restoreFlag marks whether the current request carries
 * the restore material id and is stamped on every result recorded for it.
 */
package material.loader.impl;

import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import app.ar.listener.ArDataListener;
import effect.params.MaterialConfig;
import effect.params.MaterialLoader;

import java.util.Map;

/**
 * 生效态素材
 */
public class SyncMaterialLoader extends AbsMaterialLoader {
    public boolean restoreFlag;

    public SyncMaterialLoader(String hubTag, boolean threadSafe, MaterialLoader loader, MaterialEnvironment environment,
                              MaterialTaskQueue taskQueue) {
        super(hubTag, threadSafe, loader, environment, taskQueue);
    }

    @Override
    public void applyDiff(MaterialConfig oldData, MaterialConfig newData, int optType, ArDataListener dataListener) {
        // Set before the diff runs, so every change recorded in this diff carries it; it keeps its
        // value until the next applyDiff.
        restoreFlag = oldData != null && "cameraSDK_restore".equals(oldData.getMaterialId());
        super.applyDiff(oldData, newData, optType, dataListener);
    }

    @Override
    public boolean deleteConfig(int key, int type, MaterialConfig targetConfig, Map<Integer, Boolean> boolConfigs, ArDataListener dataListener) {
        beginChange();
        try {
            boolean success = super.deleteConfig(key, type, targetConfig, boolConfigs, dataListener);
            // Deletes are recorded with a null value.
            recordSyncResult(key, null, type, success, targetConfig, dataListener);
            return success;
        } finally {
            endChange();
        }
    }

    @Override
    public boolean shouldApply(MaterialLoader.Result result) {
        // Applies only when the Result's replace flag is set; a null flag counts as false.
        return result.getReplace() != null && result.getReplace();
    }

    @Override
    public boolean applyConfigItem(int key, String value, int type, MaterialConfig targetConfig, Map<Integer, Boolean> boolConfigs,
                                   boolean needReload, ArDataListener dataListener) {
        beginChange();
        try {
            boolean success = super.applyConfigItem(key, value, type, targetConfig, boolConfigs, needReload, dataListener);
            recordSyncResult(key, value, type, success, targetConfig, dataListener);
            return success;
        } finally {
            endChange();
        }
    }

    public final void recordSyncResult(int key, String value, int type, boolean success, MaterialConfig targetConfig, ArDataListener dataListener) {
        if (type == 1) {
            ((MaterialAppliedResultSyncPath) loader).recordChange(key, value, success, restoreFlag, dataListener);
        } else if (type == 2) {
            ((MaterialAppliedResultSyncPath) loader).recordComplexChange(key, value, success, restoreFlag, dataListener);
        }
        // 同步数据
        loader.applyMaterial(targetConfig);
    }
}
