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

    public Object primary;
    public Object fallback;
    public Object secondary;
    public Object renderTarget;
    public Object pending;
    public Object cache;
    public Object mainBuffer;
    /**
     * Starts at Long.MIN_VALUE, which is below any value a caller can set.
     */
    public long timestamp = Long.MIN_VALUE;
    public int counter;
    public boolean released;
    /**
     * Final, so every holder of this instance shares the same monitors. No method here locks them
     * itself.
     */
    public final Object readLock = new Object();
    public final Object writeLock = new Object();

    /**
     * Not synchronized, and nothing stops the counter from going below zero.
     */
    public void decrementCounter() {
        counter--;
    }

    public Object getPending() {
        return pending;
    }

    @MainThread
    public Object getMainBuffer() {
        return mainBuffer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCounter() {
        return counter;
    }

    public Object getCache() {
        return cache;
    }

    @MainThread
    public Object getRenderTarget() {
        return renderTarget;
    }

    @NonNull
    public Object getWriteLock() {
        return writeLock;
    }

    public Object getFallback() {
        return fallback;
    }

    public Object getReadLock() {
        return readLock;
    }

    public Object getPrimary() {
        return primary;
    }

    public Object getSecondary() {
        return secondary;
    }

    public void incrementCounter() {
        counter++;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Clears only primary and renderTarget and zeroes counter. The other references and the
     * timestamp keep their values, and released never goes back to false.
     */
    public void release() {
        primary = null;
        renderTarget = null;
        counter = 0;
        released = true;
    }

    public void setPending(Object pending) {
        this.pending = pending;
    }

    @MainThread
    public void setMainBuffer(Object mainBuffer) {
        this.mainBuffer = mainBuffer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCache(Object cache) {
        this.cache = cache;
    }

    @MainThread
    public void setRenderTarget(Object renderTarget) {
        this.renderTarget = renderTarget;
    }

    public void setFallback(Object fallback) {
        this.fallback = fallback;
    }

    public void setPrimary(Object primary) {
        this.primary = primary;
    }

    public void setSecondary(Object secondary) {
        this.secondary = secondary;
    }
}
