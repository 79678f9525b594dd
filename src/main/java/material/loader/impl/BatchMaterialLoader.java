/*
 * Queues requested configs between applies. addConfig appends a config and its listener, and load
 * hands out everything queued together with a copy of the inherited material, then empties the
 * queue. While nothing is queued or material is null, load returns null and keeps the queue.
 */
package material.loader.impl;

import app.ar.listener.ArDataListener;
import effect.params.MaterialConfig;
import effect.params.MaterialLoader;

import java.util.ArrayList;
import java.util.List;

public class BatchMaterialLoader extends MaterialLoader {

    public final List<MaterialConfig> pendingConfigs = new ArrayList<>();

    @Override
    public Result load() {
        List<MaterialConfig> configs = null;
        MaterialConfig shadow = null;
        List<ArDataListener> dataListeners = null;

        if (pendingConfigs.size() > 0 && material != null) {
            configs = new ArrayList<>();
            configs.addAll(pendingConfigs);

            shadow = new MaterialConfig();
            // The Result gets a new MaterialConfig filled from material, because the field is set
            // to null just below.
            shadow.copyFrom(material);
            if (pendingEffects.size() > 0) {
                dataListeners = new ArrayList<>();
                dataListeners.addAll(pendingEffects);
            }
            // 清除数据
            pendingConfigs.clear();
            pendingEffects.clear();
            material = null;
        }
        return shadow != null && configs != null && configs.size() > 0 ? new Result(shadow, configs, dataListeners) : null;
    }

    public void addConfig(MaterialConfig config, ArDataListener listener) {
        pendingConfigs.add(config);
        if (listener != null) {
            pendingEffects.add(listener);
        }
    }

}
