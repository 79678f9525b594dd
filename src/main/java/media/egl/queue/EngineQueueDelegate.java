/*
 * Wraps another EngineQueue and passes lifecycle, listener and session calls to it unchanged,
 * while presenting itself as single-threaded. isForceSingleThread always reports true. Every
 * engine getter returns the wrapped queue's render engine, so callers that pick an engine by role
 * all land on that one engine.
 */
package media.egl.queue;

import androidx.annotation.NonNull;

import graph.nodes.NodeServer;
import render.engine.listener.PipelineListener;

/**
 * 用作兼容单线程
 */
public class EngineQueueDelegate implements EngineQueue {
    public final EngineQueue delegate;

    public EngineQueueDelegate(EngineQueue delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setSession(NodeServer session) {
        this.delegate.setSession(session);
    }

    @Override
    public boolean prepareEgl() {
        return delegate.prepareEgl();
    }

    @Override
    public boolean releaseEgl() {
        return delegate.releaseEgl();
    }

    @Override
    public boolean isRecordEnabled() {
        return delegate.isRecordEnabled();
    }

    @Override
    public boolean isResourceEnabled() {
        return delegate.isResourceEnabled();
    }

    @Override
    public void destroyEngines() {
        delegate.destroyEngines();
    }

    @Override
    public void initEngines(boolean enableResourceEngine) {
        delegate.initEngines(enableResourceEngine);
    }

    @NonNull
    @Override
    public PipelineListener getPrimaryEngine() {
        // Resolves to the wrapped queue's render engine. When the wrapped queue is an
        // EngineQueueImpl built single-threaded, that is its primary engine.
        return delegate.getRenderEngine();
    }

    @Override
    public void addPrepareListener(PrepareListener listener) {
        delegate.addPrepareListener(listener);
    }

    @Override
    public void removePrepareListener(PrepareListener listener) {
        delegate.removePrepareListener(listener);
    }

    @Override
    public void addCallbackThread(GlEngineThread.Callback callback) {
        delegate.addCallbackThread(callback);
    }

    @Override
    public void removeCallbackThread(GlEngineThread.Callback callback) {
        delegate.removeCallbackThread(callback);
    }

    /**
     * This is reported whatever the wrapped queue's own setting is. isRecordEnabled and
     * isResourceEnabled still come from the wrapped queue, so those two flags reflect its
     * threading, not this answer.
     */
    @Override
    public boolean isForceSingleThread() {
        return true;
    }

    @NonNull
    @Override
    public PipelineListener getDefaultEngine() {
        return delegate.getRenderEngine();
    }

    @NonNull
    @Override
    public PipelineListener getRecordEngine() {
        return delegate.getRenderEngine();
    }

    @NonNull
    @Override
    public PipelineListener getRenderEngine() {
        return delegate.getRenderEngine();
    }

    public EngineQueue getDelegate() {
        return delegate;
    }
}
