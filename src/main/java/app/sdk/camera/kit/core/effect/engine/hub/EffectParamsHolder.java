/*
 * Plain container for effect, option, male-makeup option and sync-config values, each behind a
 * getter and a setter, plus a map of effect params keyed by integer. Setters store the value as
 * given, with no checks.
 */
package app.sdk.camera.kit.core.effect.engine.hub;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理对应参数的保存，使得不同类型的参数实现统一管理
 *
 */
public class EffectParamsHolder<MTEEEffectParams, MTEEOptionParams, MTEESyncPublicConfig, MTEEMaleMakeupOptionParams> {

    /**
     * All single-value fields start null until their setter runs.
     */
    public MTEEEffectParams effectParams;
    public MTEEOptionParams optionParams;
    public MTEEMaleMakeupOptionParams maleMakeupOptionParams;
    /**
     * Has no setter; callers add entries through the map that getEffectParamsMap returns. It
     * starts with capacity 4, and the keys are plain integers.
     */
    public Map<Integer, MTEEEffectParams> effectParamsMap = new HashMap<>(4);
    public MTEESyncPublicConfig syncPublicConfig;

    public MTEEEffectParams getEffectParams() {
        return effectParams;
    }

    public MTEEMaleMakeupOptionParams getMaleMakeupOptionParams() {
        return maleMakeupOptionParams;
    }

    public MTEEOptionParams getOptionParams() {
        return optionParams;
    }

    public MTEESyncPublicConfig getSyncPublicConfig() {
        return syncPublicConfig;
    }

    public Map<Integer, MTEEEffectParams> getEffectParamsMap() {
        return effectParamsMap;
    }

    public void setEffectParams(MTEEEffectParams effectParams) {
        this.effectParams = effectParams;
    }

    public void setMaleMakeupOptionParams(MTEEMaleMakeupOptionParams maleMakeupOptionParams) {
        this.maleMakeupOptionParams = maleMakeupOptionParams;
    }

    public void setOptionParams(MTEEOptionParams optionParams) {
        this.optionParams = optionParams;
    }

    public void setSyncPublicConfig(MTEESyncPublicConfig syncPublicConfig) {
        this.syncPublicConfig = syncPublicConfig;
    }

}
