/*
 * Declares the contract for a queue of GL engine threads. initEngines creates the engines, EGL is
 * prepared and released under a reference count, and listeners hear when every engine is prepared.
 * Builder produces an EngineQueueImpl that carries the single-thread flag from BuilderBase.
 */
package media.egl.queue;

import androidx.annotation.AnyThread;
import androidx.annotation.RestrictTo;

import graph.nodes.NodeServer;

public interface EngineQueue extends EngineSource {
    /**
     * 引用计数，与 releaseEgl 成对调用
     */
    boolean prepareEgl();

    boolean isForceSingleThread();

    void destroyEngines();

    /**
     * 注意：目前是在mainThread中解绑的，
     */
    boolean releaseEgl();

    //创建并启动各engine线程，enableResource 控制是否使用资源engine
    void initEngines(boolean enableResource);

    void addPrepareListener(PrepareListener listener);

    void removePrepareListener(PrepareListener listener);

    void addCallbackThread(GlEngineThread.Callback callback);

    void removeCallbackThread(GlEngineThread.Callback callback);

    boolean isResourceEnabled();

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void setSession(NodeServer session);

    interface PrepareListener {
        @AnyThread
        void onPrepared();
    }

    class Builder extends BuilderBase<Builder> {
        public EngineQueue build() {
            return new EngineQueueImpl(this);
        }
    }

    abstract class BuilderBase<T extends BuilderBase> {
        public boolean forceSingleThread = false;

        /**
         * Returns this cast to the concrete builder type T, so calls can be chained on subclasses
         * such as Builder.
         */
        public T setForceSingleThread(boolean forceSingleThread) {
            this.forceSingleThread = forceSingleThread;
            return (T) this;
        }
    }
}
