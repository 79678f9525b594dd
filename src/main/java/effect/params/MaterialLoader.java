/*
 * Abstract loader that keeps its own copy of the last applied material plus a list of pending
 * effect listeners. Subclasses implement load to package what they produce as a Result.
 */
package effect.params;

import app.ar.listener.ArDataListener;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialLoader {
    public MaterialConfig material;
    public final List<ArDataListener> pendingEffects = new ArrayList<>();

    /**
     * Builds a fresh object and copies into it, so later edits to the caller's config do not
     * change the stored material.
     */
    public synchronized void applyMaterial(MaterialConfig config){
        material = new MaterialConfig();
        material.copyFrom(config);

    }

    public abstract Result load();

    public class Result {
        public MaterialConfig main;

        public final List<MaterialConfig> configs;

        public final List<ArDataListener> effects;

        public Boolean replace;

        /**
         * Wraps the single config in a new one-element list.
         */
        public Result(MaterialConfig main, MaterialConfig config, List<ArDataListener> effects, Boolean replace) {
            this.main = main;
            this.configs = new ArrayList<>();
            this.configs.add(config);
            this.effects = effects;
            this.replace = replace;
        }

        public List<MaterialConfig> getConfigs() {
            return configs;
        }

        public List<ArDataListener> getEffects() {
            return effects;
        }

        public MaterialConfig getMain() {
            return main;
        }

        public Boolean getReplace() {
            return replace;
        }

        /**
         * Keeps the given list as passed and leaves replace null.
         */
        public Result(MaterialConfig main,
                       List<MaterialConfig> configs, List<ArDataListener> effects) {
            this.main = main;
            this.configs = configs;
            this.effects = effects;
        }
    }
}
