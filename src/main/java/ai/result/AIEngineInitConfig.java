/*
 * Holds an AI engine's init settings as a TagSource: model configs by key, an enabled flag that
 * starts true, a config name, string parameters and per-key ModelType sets.
 */
package ai.result;

import camera.init.TagSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AIEngineInitConfig extends TagSource {
    public Map<String, AiTag> modelConfigs;

    public Map<String, AiTag> getModelConfigs() {
        return modelConfigs;
    }

    public boolean enabled = true;
    public boolean isEnabled() {
        return enabled;
    }
    public String configName;
    public String getConfigName() {
        return configName;
    }

    public final Map<String, String> params = new HashMap<String, String>(16);

    /**
     * Returns the live map, not a copy, so callers fill or change params in place; the field is
     * final but its contents are not.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public final Map<String, Set<ModelType>> typeMappings = new HashMap<String, Set<ModelType>>(16);
    public Map<String, Set<ModelType>> getTypeMappings() {
        return typeMappings;
    }
    @Override
    public String getLabel() {
        return "MTAIEngineInitConfig";
    }
}
