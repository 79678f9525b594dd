/*
 * Describes a material by its id, four keyed maps of string and boolean settings, and a
 * force-replace flag. The maps are final and created once, so reset and copyFrom clear and refill
 * them in place rather than replacing them, and any map a getter has returned stays live. isEmpty
 * and toString look only at the two string maps.
 */
package effect.params;

import java.util.HashMap;
import java.util.Map;

/**
 * 素材id，以及素材的配置，完成素材生效
 *
 */

public class MaterialConfig {
    public final Map<Integer,String>  configs;

    public final Map<Integer,String> complexConfigs;

    public final Map<Integer,Boolean> boolConfigs;

    public final Map<Integer,Boolean> complexBoolConfigs;

    public boolean forceReplace;

    public Map<Integer, Boolean> getComplexBoolConfigs() {
        return complexBoolConfigs;
    }

    public Map<Integer, String> getComplexConfigs() {
        return complexConfigs;
    }

    public Map<Integer, Boolean> getBoolConfigs() {
        return boolConfigs;
    }

    public String materialId;

    public MaterialConfig() {
        this.configs = new HashMap<>(4);
        this.complexConfigs = new HashMap<>(4);
        this.boolConfigs = new HashMap<>(4);
        this.complexBoolConfigs = new HashMap<>(4);
    }

    /**
     * Returns the object to its freshly built state: all maps empty, the flag false and the id
     * null.
     */
    public void reset(){
        this.configs.clear();
        this.complexConfigs.clear();
        this.boolConfigs.clear();
        this.complexBoolConfigs.clear();

        this.forceReplace = false;
        this.materialId =null;
    }

    public Map<Integer,String> getConfigs() {
        return configs;
    }

    public String getMaterialId(){
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    /**
     * Boolean maps are ignored, so a material with only boolean settings counts as empty, the same
     * rule Initializer.ensureMaterialApplied uses.
     */
    public boolean isEmpty(){
        return configs.size()==0&&complexConfigs.size()==0;
    }

    public boolean isForceReplace() {
        return forceReplace;
    }

    /**
     * A repeated key replaces its earlier value.
     */
    public void putComplexConfig(int key, String p) {
        complexConfigs.put(key,p);
    }

    public void putConfig(int key, String p) {
        configs.put(key,p);
    }

    public void removeComplexConfig(int key){
        this.complexConfigs.remove(key);
    }
    public void removeConfig(int key){
        this.configs.remove(key);
    }

    /**
     * Copies entries, not maps, so later changes to the source's maps do not reach this object,
     * though the string values are shared. A null source throws NullPointerException after configs
     * has already been cleared.
     */
    public void copyFrom(MaterialConfig config) {
        configs.clear();
        configs.putAll(config.getConfigs());
        complexConfigs.clear();
        complexConfigs.putAll(config.getComplexConfigs());
        boolConfigs.clear();
        boolConfigs.putAll(config.getBoolConfigs());
        complexBoolConfigs.clear();
        complexBoolConfigs.putAll(config.getComplexBoolConfigs());
        materialId = config.getMaterialId();
        forceReplace = config.isForceReplace();
    }

    @Override
    public String toString() {
        // Lists each string map entry as key:value on its own line and leaves out the boolean
        // maps.
        StringBuilder configBuilder = new StringBuilder();
        configBuilder.append("config={").append("\n");
        for (Map.Entry<Integer, String> entry : configs.entrySet()) {
            configBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }
        configBuilder.append("}").append("\n");


        configBuilder.append("complexConfig={").append("\n");
        for (Map.Entry<Integer, String> entry : complexConfigs.entrySet()) {
            configBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }

        return "MTEEMaterial{" +
                "mMaterialId='" + materialId +
                ", mIsForceReplace=" + forceReplace + "'\n"
                + configBuilder.toString()
                + "}\n" ;
    }

}
