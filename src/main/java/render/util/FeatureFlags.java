/*
 * Caches a stored boolean switch in memory, loads it lazily and saves it when it is changed.
 */
package render.util;

import android.content.Context;

import app.camera.util2.FeatureFlagStore;
import app.state.AppState;

public class FeatureFlags {
    public static volatile Boolean cachedFlag;

    /**
     * 获取开关值，结果会缓存
     */
    public static boolean isFeatureEnabled() {
        // Double-checked locking on the volatile field lets only one thread load the stored value.
        if (cachedFlag == null) {
            synchronized (FeatureFlags.class) {
                if (cachedFlag == null) {
                    Context context = AppState.Companion.getInstance().getContext();
                    if (context == null) {
                        // Returns true without caching it, so a later call tries the load again
                        // once a context exists.
                        return true; // 初始化前默认启用
                    }
                    cachedFlag = FeatureFlagStore.load(context);
                }
            }
        }
        return cachedFlag;
    }

    /**
     * 预热缓存
     */
    public static void initFeature() {
        isFeatureEnabled(); // 触发缓存计算
    }

    /**
     * 手动设置开关值并保存
     */
    public static void setFeatureEnabled(boolean enabled) {
        // The cache is set before saving, so reads see the new value at once.
        cachedFlag = enabled;
        FeatureFlagStore.save(AppState.Companion.getInstance().getContext(),
                enabled);
    }
}
