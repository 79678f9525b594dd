/*
 * Applies a restore-state request to the loaded config while holding configLock for the whole
 * diff. It then queues the request and its listener in the BatchMaterialLoader and hands the
 * loaded config to loader.applyMaterial. The loader given to the constructor must be a
 * BatchMaterialLoader.
 */
package material.loader.impl;

import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import app.ar.listener.ArDataListener;
import effect.params.MaterialConfig;
import effect.params.MaterialLoader;

/**
 * 复原态素材
 */
public class RestoreBatchLoader extends AbsMaterialLoader {

    public RestoreBatchLoader(String hubTag, boolean threadSafe, MaterialLoader loader, MaterialEnvironment environment,
                              MaterialTaskQueue taskQueue) {
        super(hubTag, threadSafe, loader, environment, taskQueue);
    }

    @Override
    public void applyDiff(MaterialConfig oldData, MaterialConfig newData, int optType, ArDataListener dataListener) {
        beginChange();
        try {
            super.applyDiff(oldData, newData, optType, dataListener);
            ((BatchMaterialLoader) loader).addConfig(oldData, dataListener);
            loader.applyMaterial(newData);
        } finally {
            endChange();
        }
    }

    @Override
    public boolean shouldApply(MaterialLoader.Result result) {
        // Reads the last queued config, so a Result is applied only when the newest request
        // carries the restore material id.
        MaterialConfig material = (MaterialConfig) result.getConfigs().get(result.getConfigs().size() - 1);
        return material != null && "cameraSDK_restore".equals(material.getMaterialId());
    }
}
