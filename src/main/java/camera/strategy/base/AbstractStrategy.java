/*
 * Holds the settings shared by the camera strategies (active flag, strategy config, camera id and
 * strategy tag) copied from a Builder, plus a list of ConfigLookup listeners. The constructor
 * calls the abstract initialize with the config, so each subclass sets itself up while being
 * built. getFallbackKey returns the camera id and getStrategyTag the tag, which the adapters pass
 * to their store lookups.
 */
package camera.strategy.base;

import androidx.annotation.MainThread;

import app.camera.strategy.ConfigLookup;
import app.imageconfig.DefaultKeys;
import app.imageconfig.StrategyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略逻辑，具体查看具体子类的注释。
 * 目前只列出抽象的接口。
 */
@MainThread
public abstract class AbstractStrategy {
    public boolean active;
    public StrategyConfig config;
    public String cameraId;
    public String strategyTag;
    // 可观察者
    public List<ConfigLookup> listeners = new ArrayList<>();

    public AbstractStrategy(Builder builder) {
        this.active = builder.enabled;
        this.config = builder.config;
        this.cameraId = builder.cameraId;
        this.strategyTag = builder.strategyTag;
        // initialize runs before subclass constructor bodies and subclass field initializers, so a
        // subclass field with an explicit initializer would overwrite what initialize set. Its
        // boolean result is ignored here. listeners already exists, so initialize may call
        // addListener.
        initialize(this.config);
    }

    public abstract boolean initialize(StrategyConfig config);

    /**
     * 添加需要监听的监听器
     *
     * @param listener
     */
    public void addListener(ConfigLookup listener) {
        listeners.add(listener);
    }

    public String getStrategyTag() {
        return strategyTag;
    }

    public String getFallbackKey() {
        return cameraId;
    }

    /**
     * 是否启用了本方案
     *
     * @return
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 建造者
     *
     * @param <T>
     */
    public static class Builder<T> {
        /**
         * Defaults are active, and the two keys from DefaultKeys, read once for each new Builder.
         */
        public boolean enabled = true;
        public StrategyConfig config;
        public String cameraId = DefaultKeys.getSecondDefault();
        public String strategyTag = DefaultKeys.getFirstDefault();

        public static boolean getEnabled(Builder builder) {
            return builder.enabled;
        }

        public static StrategyConfig getConfig(Builder builder) {
            return builder.config;
        }

        public static String getCameraId(Builder builder) {
            return builder.cameraId;
        }

        public static String getStrategyTag(Builder builder) {
            return builder.strategyTag;
        }

        /**
         * The unchecked cast returns the concrete builder, which holds when a subclass names
         * itself as T, as CameraBuilder does.
         */
        public T setEnabled(boolean isEnabled) {
            this.enabled = isEnabled;
            return (T) this;
        }

        public T setConfig(StrategyConfig config) {
            this.config = config;
            return (T) this;
        }

    }
}
