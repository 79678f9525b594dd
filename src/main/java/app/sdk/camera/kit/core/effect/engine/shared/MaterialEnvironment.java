package app.sdk.camera.kit.core.effect.engine.shared;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * 共享的渲染信息
 */
public class MaterialEnvironment {

    /**
     * Empty body: calling it has no effect here, whatever immediate is.
     */
    public void notifyChanged(boolean immediate) {
    }

    /** The effects engine interface that every hub on this environment shares. */
    public Object sharedInterface;
    public Object fallback;
    public Object secondary;
    public Object renderTarget;
    public Object pending;
    /** The material config last applied, restored when the engine is created again. */
    public Object materialConfig;
    public Object mainBuffer;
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

    public Object getPending() {
        return pending;
    }

    @MainThread
    public Object getMainBuffer() {
        return mainBuffer;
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
    public Object getRenderTarget() {
        return renderTarget;
    }

    @NonNull
    public Object getGlLock() {
        return glLock;
    }

    public Object getFallback() {
        return fallback;
    }

    public Object getMusicLock() {
        return musicLock;
    }

    public Object getSharedInterface() {
        return sharedInterface;
    }

    public Object getSecondary() {
        return secondary;
    }

    public void incrementActiveCount() {
        activeCount++;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Clears only sharedInterface and renderTarget and zeroes activeCount. The other references
     * and the tag keep their values, and released never goes back to false.
     */
    public void resetSharedInterface() {
        sharedInterface = null;
        renderTarget = null;
        activeCount = 0;
        released = true;
    }

    public void setPending(Object pending) {
        this.pending = pending;
    }

    @MainThread
    public void setMainBuffer(Object mainBuffer) {
        this.mainBuffer = mainBuffer;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public void setMaterialConfig(Object materialConfig) {
        this.materialConfig = materialConfig;
    }

    @MainThread
    public void setRenderTarget(Object renderTarget) {
        this.renderTarget = renderTarget;
    }

    public void setFallback(Object fallback) {
        this.fallback = fallback;
    }

    public void setSharedInterface(Object sharedInterface) {
        this.sharedInterface = sharedInterface;
    }

    public void setSecondary(Object secondary) {
        this.secondary = secondary;
    }
}
