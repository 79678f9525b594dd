package render.engine;

import java.util.ArrayList;
import java.util.List;

import app.camera.util2.CameraLog;
import app.gl.config.EglFactory;
import app.render.frame.FrameSession;
import app.runtime.task.Task;
import media.egl.queue.EngineListener;
import render.engine.listener.TaskListener;

/**
 * One stage of the camera render pipeline (input renderer, producer, consumer) on a GL engine
 * thread. start() joins the engine: once its EGL surface exists the stage prepares
 * (onPrepare, init, startProducer) and reports onStart; when the surface goes or stop() leaves the
 * engine it releases (onStageRelease, release) and reports onStop. Each frame ends in deliverFrame
 * (handed on) or finishFrame (dropped, with a reason), told to the stage listeners.
 */
public abstract class RenderStage {

    public static final String STATE_NOT_PREPARE = "STATE_NOT_PREPARE";
    public static final String STATE_PREPARE_FINISH = "STATE_PREPARE_FINISH";

    public final TaskListener taskListener;
    public volatile String stateName = STATE_NOT_PREPARE;
    public volatile boolean stopping = true;
    public volatile boolean active = true;
    public final List<Lifecycle2> listeners = new ArrayList<>();

    public final EngineListener stageListener = new EngineListener() {
        @Override
        public void onRelease() {
            releaseStage();
        }

        @Override
        public void onSurfaceChanged(EglFactory event) {
            if (!STATE_PREPARE_FINISH.equals(stateName)) {
                onPrepare();
                init();
                startProducer();
                stateName = STATE_PREPARE_FINISH;
                for (Lifecycle2 l : getListeners()) {
                    l.onStart();
                }
            }
        }

        @Override
        public void onEngineStart() {
        }
    };

    public RenderStage(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public String getName() {
        return getTag();
    }

    /** Joins the engine; the stage prepares on the engine thread once GL exists. */
    public void start() {
        stopping = false;
        taskListener.addEngineListener(stageListener);
    }

    /** Leaves the engine; a prepared stage releases first. A stage never started reports onCancel. */
    public void stop() {
        stopping = true;
        if (STATE_PREPARE_FINISH.equals(stateName)) {
            taskListener.removeEngineListener(stageListener);
        } else {
            taskListener.removeEngineListener(stageListener);
            for (Lifecycle2 l : getListeners()) {
                l.onCancel();
            }
        }
    }

    public void releaseStage() {
        if (STATE_PREPARE_FINISH.equals(stateName)) {
            stateName = STATE_NOT_PREPARE;
            onStageRelease();
            release();
            for (Lifecycle2 l : getListeners()) {
                l.onStop();
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onPrepare() {
    }

    public void init() {
    }

    public void startProducer() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStopDetect() {
    }

    public void onStageRelease() {
    }

    public void release() {
    }

    public void setConsumerListener(Lifecycle2 listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public List<Lifecycle2> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /** The frame goes on to the next stage (code 0) or comes back with its result code. */
    public void deliverFrame(int code, FrameSession session) {
        for (Lifecycle2 l : getListeners()) {
            l.onFinish(code, session);
        }
    }

    /** The frame stops here; msg says why (null when there is nothing to tell). */
    public void finishFrame(int code, FrameSession session, String msg) {
        if (msg != null && CameraLog.isEnabled()) {
            CameraLog.logInfo(getTag(), msg);
        }
        for (Lifecycle2 l : getListeners()) {
            l.onError(code, session, msg);
        }
    }

    /** Runs on the engine thread, at once when already there. */
    public boolean dispatchTask(Task task) {
        return taskListener.dispatchTask(task);
    }

    /** Queued behind the engine's pending work. */
    public boolean postTask(Task task) {
        return taskListener.postTask(task);
    }

    /** Queued ahead of the engine's pending work. */
    public void enqueueTask(Task task) {
        taskListener.enqueue(task);
    }

    public void queueTask(Task task) {
        taskListener.accept(task);
    }

    public void queueTask(final Runnable runnable) {
        postTask(runnable, false);
    }

    public void postTask(final Runnable runnable, boolean outOfPriority) {
        Task task = new Task(getTag() + "-runnable") {
            @Override
            public void execute() {
                runnable.run();
            }
        };
        if (outOfPriority) {
            enqueueTask(task);
        } else {
            postTask(task);
        }
    }

    public void postRunnable(Runnable runnable, boolean outOfPriority) {
        postTask(runnable, outOfPriority);
    }

    public void post(Runnable runnable) {
        postTask(runnable, false);
    }

    /** Runs the task on the engine thread, at once when already there. */
    public void runTask(Task task) {
        dispatchTask(task);
    }

    /** Leaves the engine for good. */
    public void destroy() {
        stop();
    }

    public void runOnRenderThread(Runnable runnable) {
        if (taskListener.isCurrentThread()) {
            runnable.run();
        } else {
            postTask(runnable, false);
        }
    }

    /**
     * What a stage tells about itself and its frames.
     */
    public interface Lifecycle2 {
        void onStart();

        void onStop();

        void onCancel();

        void onFinish(int resultCode, FrameSession session);

        void onError(int code, FrameSession session, String msg);
    }
}
