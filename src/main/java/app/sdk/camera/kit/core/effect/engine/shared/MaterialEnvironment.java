package app.sdk.camera.kit.core.effect.engine.shared;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * 共享的渲染信息
 */
public class MaterialEnvironment {

    /**
     * Empty body: calling it has no effect here, whatever enabled is.
     */
    public void setMusicEnabled(boolean enabled) {
    }

    /** The effects engine interface that every hub on this environment shares. */
    public Object sharedInterface;
    public Object effectParamsHolder;
    public Object deviceHardware;
    public Object frameData;
    public Object materialLoader;
    /** The material config last applied, restored when the engine is created again. */
    public Object materialConfig;
    public Object layerManager;
    /**
     * The engine's layer tag last seen. Starts at Long.MIN_VALUE, which is below any value a
     * caller can set.
     */
    public long tag = Long.MIN_VALUE;
    /** How many hubs have the shared engine set up. */
    public int activeCount;
    public boolean released;
    /**
     * Final, so every holder of this instance shares the same monitors. No method here locks them
     * itself.
     */
    public final Object musicLock = new Object();
    public final Object glLock = new Object();

    /**
     * Not synchronized, and nothing stops the counter from going below zero.
     */
    public void decrementActiveCount() {
        activeCount--;
    }

    public Object getMaterialLoader() {
        return materialLoader;
    }

    @MainThread
    public Object getLayerManager() {
        return layerManager;
    }

    public long getTag() {
        return tag;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public Object getMaterialConfig() {
        return materialConfig;
    }

    @MainThread
    public Object getFrameData() {
        return frameData;
    }

    @NonNull
    public Object getGlLock() {
        return glLock;
    }

    public Object getEffectParamsHolder() {
        return effectParamsHolder;
    }

    public Object getMusicLock() {
        return musicLock;
    }

    public Object getSharedInterface() {
        return sharedInterface;
    }

    public Object getDeviceHardware() {
        return deviceHardware;
    }

    public void incrementActiveCount() {
        activeCount++;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Clears only sharedInterface and frameData (the engine's frame data goes with it) and zeroes
     * activeCount. The other references and the tag keep their values, and released never goes
     * back to false.
     */
    public void resetSharedInterface() {
        sharedInterface = null;
        frameData = null;
        activeCount = 0;
        released = true;
    }

    public void setMaterialLoader(Object materialLoader) {
        this.materialLoader = materialLoader;
    }

    @MainThread
    public void setLayerManager(Object layerManager) {
        this.layerManager = layerManager;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public void setMaterialConfig(Object materialConfig) {
        this.materialConfig = materialConfig;
    }

    @MainThread
    public void setFrameData(Object frameData) {
        this.frameData = frameData;
    }

    public void setEffectParamsHolder(Object effectParamsHolder) {
        this.effectParamsHolder = effectParamsHolder;
    }

    public void setSharedInterface(Object sharedInterface) {
        this.sharedInterface = sharedInterface;
    }

    public void setDeviceHardware(Object deviceHardware) {
        this.deviceHardware = deviceHardware;
    }
}
