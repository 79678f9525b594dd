/*
 * Base for hubs that run work through a MaterialTaskQueue taken from the HubConfig and through a
 * Handler bound to the thread that builds the hub. Queue calls pass straight through, except
 * submitTask, which wraps each task so that GL is flushed afterwards. start, stop and release only
 * call the subclass hooks, and setServer hands the node server on to the component registry.
 */
package app.sdk.camera.kit.core.effect.engine.hub;

import android.os.Handler;

import androidx.annotation.NonNull;

import app.camera.util2.ComponentRegistry;
import app.runtime.task.Task;
import graph.nodes.NodeServer;
import graph.nodes.ServerAwareNode;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import app.sdk.camera.kit.core.effect.engine.frame.MaterialReleaser;
import media.egl.queue.EngineListener;

public abstract class BaseHub<MTParameterEditor, Protocol extends HubProtocol<MTParameterEditor>> extends
        ServerAwareNode implements DumpableHubProtocol<MTParameterEditor> {

    /**
     * Created with the no-argument Handler, so it binds to the Looper of the thread that
     * constructs the hub and throws if that thread has none; that thread becomes the hub thread.
     */
    public Handler handler = new Handler();

    public final MaterialTaskQueue taskQueue;

    public boolean isQueueAvailable() {
        return taskQueue.isAvailable();
    }

    public boolean enqueueTask(Task task) {
        return taskQueue.enqueueTask(task);
    }

    public final ComponentRegistry componentRegistry = new ComponentRegistry();

    public BaseHub(final HubConfig<Protocol> config) {
        config.getContext().getApplicationContext();
        // The queue comes from config.getRenderEglContext, so it must be set on the config before
        // the hub is built.
        taskQueue = config.getRenderEglContext();

        new Handler();

    }

    @Override
    public void setServer(NodeServer server) {
        super.setServer(server);
        componentRegistry.setHost(server);
    }

    public boolean isQueueRunning() {
        return taskQueue.isRunning();
    }


    /**
     * 判断是否 Hub 线程
     */
    public boolean isHubThread() {
        return (Thread.currentThread() == handler.getLooper().getThread());
    }

    public void removeEngineListener(@NonNull EngineListener listener) {
        taskQueue.removeEngineListener(listener);
    }

    public void addEngineListener(@NonNull EngineListener listener) {
        taskQueue.addEngineListener(listener);
    }

    public void start() {
        onStart();
    }

    public abstract void onStart();

    public void stop() {
        onStop();
    }

    public abstract void onStop();

    public void release() {
        onRelease();
    }

    public abstract void onRelease();

    /**
     * 提交任务，任务执行后按需刷新 GL 命令
     */
    public boolean submitTask(final Task task) {
        // The wrapper keeps the original task name; if execute throws, the flush is skipped.
        return taskQueue.submitTask(new Task(task.getTaskName()) {

            @Override
            public void execute() {
                task.execute();
                MaterialReleaser.flushIfNeeded();
            }
        });
    }

    /**
     * On the hub thread the runnable runs at once, ahead of anything already posted; on any other
     * thread it is queued behind them.
     */
    public void runOnHubThread(Runnable runnable) {
        if (isHubThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

}
