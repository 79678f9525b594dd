/*
 * Runs an Android handler thread, or borrows an external handler, that owns one EGL context, and
 * moves it through the THREAD_QUITED, THREAD_RUNNING and GL_CREATED states. Lifecycle steps are
 * queued as Tasks so they run in order on the engine thread, and listeners hear of each step while
 * the listeners list is locked. Tasks posted before a handler exists, and scheduled tasks that run
 * before GL is created, are parked in pendingTasks and posted again after a later task finishes.
 * The expected order is startThread or shareThreadAndEglCore, then prepareEglCore, then
 * releaseEglCore and quitThread.
 */
package media.egl.queue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import app.gl.config.SizedSurface;
import app.gl.config.ContextBase;
import app.gl.config.EglFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import render.engine.listener.TaskListener;

/**
 * 渲染引擎线程管理类，来处理引擎回调及调度事件，切换状态的操作以任务形式放在引擎线程中顺序执行
 * 目前内部仅维护一个EGL环境
 * <p>
 * 线程状态：THREAD_QUITED -> THREAD_RUNNING -> GL_CREATED
 */

public abstract class GlEngineThread implements TaskListener {

    /**
     * States are compared with equals. MAIN_THREAD holds the THREAD_RUNNING string, which means a
     * handler exists but no context built here is live.
     */
    private static final String MAIN_THREAD = "THREAD_RUNNING";
    private static final String GL_CREATED = "GL_CREATED";
    private static final String THREAD_QUITED = "THREAD_QUITED";

    /**
     * Set after the context is built and made current right away; releaseEglCore releases it and
     * sets it to null.
     */
    public SizedSurface eglSurface;

    /**
     * The thread this class owns. It is null before startThread, after quitThread, and while a
     * handler from shareThreadAndEglCore is in use.
     */
    public WorkerThread2 handlerThread = null;
    /**
     * The target of every post. It is null before a thread starts and after quitThread, and while
     * it is null, posts are parked in pendingTasks.
     */
    public Handler handler = null;
    /**
     * 引擎主画面
     */
    public volatile EglFactory mainSurface;
    /**
     * The context handed over by shareThreadAndEglCore. Listeners receive it only while
     * mainSurface is null, and releaseEglCore clears it.
     */
    public volatile EglFactory fallbackSurface;
    /**
     * 当前状态
     */
    public volatile String state = THREAD_QUITED;

    public final String threadName;

    /**
     * List order is callback order. Access is guarded by synchronizing on the list itself, and
     * both add paths skip a listener the list already contains.
     */
    public final List<EngineListener> listeners =  new ArrayList<>();
    /**
     * Holds wrapped tasks from any thread; the engine thread drains it in flushPendingTasks.
     */
    public ConcurrentLinkedQueue<Task> pendingTasks = new ConcurrentLinkedQueue<>();

    public GlEngineThread(String threadName) {
        this.threadName = threadName;
    }

    /**
     * The new state is fixed now but written only when the task runs: inline if this is called on
     * the engine thread, otherwise after the tasks already queued. So state can still show the old
     * value right after this returns.
     */
    public void changeState(String state) {
        contains(new Task("changeState:" + state) {

            @Override
            public void execute() {
                CameraLog.logWarn(getTag(),
                        "[EGLLifecycle]engine state change to " + state + " from " + GlEngineThread.this.state);
                GlEngineThread.this.state = state;
            }
        });
    }


    /**
     * Only EngineListenerExt listeners receive onResume. prepareEglCore uses this when building
     * the context fails.
     */
    public void notifyListenersResume() {
        synchronized (listeners) {
            for (int i = 0, size = listeners.size(); i < size; i++) {
                EngineListener engineListener = listeners.get(i);
                if (engineListener instanceof EngineListenerExt) {
                    ((EngineListenerExt) engineListener).onResume();
                }
            }
        }
    }

    /**
     * Runs on the calling thread and passes the same surface to every listener in list order.
     */
    public void notifyListenersSurface(EglFactory surface) {
        synchronized (listeners) {
            for (int i = 0, size = listeners.size(); i < size; i++) {
                EngineListener engineListener = listeners.get(i);
                engineListener.onSurfaceChanged(surface);
            }
        }

    }

    /**
     * With a handler, the task runs ahead of work already queued. Without one, it joins the tail
     * of pendingTasks like any other task.
     */
    public void postAtFront(Task task, boolean isScheduledTask) {
        Handler handler = getHandler();
        if (handler == null) {
            pendingTasks.add(wrapTask(task, isScheduledTask));
        } else {
            handler.postAtFrontOfQueue(wrapTask(task, isScheduledTask));
        }
    }

    /**
     * Always posts, even from the engine thread. Returns true when the task is parked; otherwise
     * returns Handler.post's result, which is false when the looper is exiting.
     */
    public boolean postTask(Task task, boolean isScheduledTask) {
        Handler handler = getHandler();
        if (handler == null) {
            pendingTasks.add(wrapTask(task, isScheduledTask));
            return true;
        } else {
            return handler.post(wrapTask(task, isScheduledTask));
        }
    }

    /**
     * 初始化eglCore
     */
    public void prepareEglCore(final ContextBase config) {
        // Posted through accept, so it never runs inline, and the state is checked when the task
        // runs, not when this method is called.
        accept(new Task(getTag() + "-prepareEglCore") {

            @Override
            public void execute() {
                //当前状态是MAIN_THREAD
                if (MAIN_THREAD.equals(state)) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(getTag(), "[EGLLifecycle]beforeCreateEGLCore");
                    }
                    // Listeners get onEngineStart before any EGL surface exists, so no context is
                    // current during that callback.
                    notifyListenersStart();
                    try {
                        EglFactory.Builder builder = new EglFactory.Builder();
                        builder.sharedContext = config;
                        mainSurface = builder.build();
                        // The surface is made current before any listener hears of it, so later
                        // tasks on this thread find a current context.
                        eglSurface = new SizedSurface(mainSurface, 1, 1);
                        eglSurface.makeCurrent();
                    } catch (Exception e) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logErrorWithCause(getTag(), "[EGLLifecycle]create eglCore fail", e);
                        }
                        OnlineLogHelper.reportException(e);
                        // On failure Ext listeners get onResume and the method returns.
                        notifyListenersResume();
                        return;
                    }
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(getTag(), "[EGLLifecycle]create eglCore success");
                        }
                        // This task is on the engine thread, so the change runs inline and state
                        // is GL_CREATED before the next step.
                        changeState(GL_CREATED);
                        // This also runs inline. When it finishes, runOrPost flushes pendingTasks,
                        // so scheduled tasks parked while GL was missing are posted again and now
                        // pass the GL_CREATED check in wrapTask.
                        GlEngineThread.this.contains(new Task("EnginePrepareAfter") {

                            @Override
                            public void execute() {
                                // The timer runs only for the one named render thread; other
                                // thread names skip it.
                                if ("MTRenderEglEngine".equals(threadName)) {
                                    StatisticsHolder.getReporter().getTimer().start("after_render_prepare");
                                }
                                if (CameraLog.isEnabled()) {
                                    CameraLog.logVerbose(getTag(), " [EGLLifecycle]prepare eglCore success");
                                }
                                // The context built here is preferred; fallbackSurface is used
                                // only if mainSurface is null.
                                notifyListenersSurface(mainSurface == null ? fallbackSurface : mainSurface);
                                if ("MTRenderEglEngine".equals(threadName)) {
                                    StatisticsHolder.getReporter().getTimer().stop("after_render_prepare");
                                }
                            }
                        });

                } else {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(getTag(), "try to prepare but state is " + state);
                    }
                    // Any state other than THREAD_RUNNING, including GL_CREATED when the context
                    // already exists, gives Ext listeners onPrepare instead of building a second
                    // context.
                    synchronized (listeners) {
                        for (int i = 0, size = listeners.size(); i < size; i++) {
                            EngineListener engineListener = listeners.get(i);
                            if (engineListener instanceof EngineListenerExt) {
                                ((EngineListenerExt) engineListener).onPrepare();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 开启线程
     */
    public void startThread() {
        // Only starts from THREAD_QUITED with no owned thread yet. Any other call only logs.
        if (THREAD_QUITED.equals(state) && handlerThread == null) {
            // The override only logs each Task's name as it is dispatched and again after
            // dispatch.
            handlerThread = new WorkerThread2(threadName) {
                @Override
                public void onMessageDispatching(Message msg) {
                    super.onMessageDispatching(msg);
                    Runnable runnable = msg.getCallback();
                    // Only callbacks that are Tasks are logged, by their task name.
                    if (runnable instanceof Task) {
                        OnlineLogHelper.logTaskDispatching(getTag() + " runnable: " + ((Task) runnable).getTaskName(), 0);
                    }
                }

                @Override
                public void onMessageDispatched(Message msg) {
                    super.onMessageDispatched(msg);
                    if (msg.getCallback() != null) {
                        if (msg.getCallback() instanceof Task) {
                            OnlineLogHelper.logTaskDispatched(getTag() + " runnable: " + (((Task) msg.getCallback()).getTaskName()), 0);
                        }
                    }
                }
            };
            handlerThread.createThread();
            // The handler is set before changeState. Called off the worker thread, changeState is
            // posted, so isStarted can still return false when startThread returns.
            initHandlerThread();
            // onHandlerReady runs on the caller's thread, possibly before the THREAD_RUNNING task
            // has run.
            synchronized (listeners) {
                for (int i = 0, size = listeners.size(); i < size; i++) {
                    if (listeners.get(i) instanceof EngineListenerExt) {
                        ((EngineListenerExt) (listeners.get(i))).onHandlerReady(handler);
                    }
                }
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getTag(), "[EGLLifecycle]thread started");
            }
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(getTag(), "[EGLLifecycle]onCreate,but state is " + state);
            }
        }
    }

    /**
     * 释放绘制资源
     */
    public void releaseEglCore() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "trigger releaseEGLCore");
        }

        // Like prepareEglCore, this is always posted, and the state is checked only when the task
        // runs.
        accept(new Task(getTag() + "-releaseEGLCore") {

            @Override
            public void execute() {

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "[EGLLifecycle]release eglCore");
                }
                // Only GL_CREATED is released. In any other state, Ext listeners receive onPause
                // and nothing is freed.
                if (!GL_CREATED.equals(state)) {
                    CameraLog.logInfo(getTag(), "[EGLLifecycle]the curr state is " + state
                            + ", try pause error!");
                    synchronized (listeners) {
                        for (int i = 0, size = listeners.size(); i < size; i++) {
                            EngineListener engineListener = listeners.get(i);
                            if (engineListener instanceof EngineListenerExt) {
                                ((EngineListenerExt) engineListener).onPause();
                            }
                        }
                    }
                    return;
                }
                if ("MTRenderEglEngine".equals(threadName)) {
                    StatisticsHolder.getReporter().getRenderTimer().start("before_render_release");
                }
                // Listeners receive onRelease before eglSurface and the context are torn down, so
                // they can still free their GL objects.
                synchronized (listeners) {
                    for (int i = 0, size = listeners.size(); i < size; i++) {
                        EngineListener listener = listeners.get(i);
                        listener.onRelease();
                    }
                }
                if ("MTRenderEglEngine".equals(threadName)) {
                    StatisticsHolder.getReporter().getRenderTimer().stop("before_render_release");
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "[EGLLifecycle]release eglCore onEngineStopAfter");
                }
                if (eglSurface != null) {
                    eglSurface.release();
                    eglSurface = null;
                }
                // mainSurface is terminated but the reference is kept, so getMainEvent still
                // returns it after release.
                if (mainSurface != null) {
                    mainSurface.terminate();
                }
                fallbackSurface = null;
                // Set directly rather than through changeState, since this task already runs on
                // the engine thread.
                state = MAIN_THREAD;
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(), "[EGLLifecycle]release eglCore end");
                }
                // Ext listeners receive onReleased only after the state is back to THREAD_RUNNING.
                synchronized (listeners) {
                    for (int i = 0, size = listeners.size(); i < size; i++) {
                        EngineListener engineListener = listeners.get(i);
                        if (engineListener instanceof EngineListenerExt) {
                            ((EngineListenerExt) engineListener).onReleased();
                        }
                    }
                }
            }
        });

    }

    /**
     * 完全释放当前线程相关资源
     */
    public void quitThread() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "[EGLLifecycle]release egl thread start");
        }
        // This check only logs; the quit goes ahead in any state.
        if (!MAIN_THREAD.equals(state)) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(getTag(),
                        "[EGLLifecycle]try release egl thread error, current state is " + state);
            }
        }
        // Set first, so isStarted turns false before the thread is stopped.
        state = (THREAD_QUITED);
        // Runs on the caller's thread, not as a task. pendingTasks is not drained, so parked tasks
        // wait for the next handler.
        if (handlerThread != null) {
            handlerThread.stopThread();
            handlerThread = null;
        }
        // With no handler, later posts park in pendingTasks.
        handler = null;
        synchronized (listeners) {
            for (int i = 0, size = listeners.size(); i < size; i++) {
                EngineListener engineListener = listeners.get(i);
                if (engineListener instanceof EngineListenerExt) {
                    ((EngineListenerExt) engineListener).onQuit();
                }
            }
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "[EGLLifecycle]release egl thread end");
        }
    }


    /**
     * Releases only the EGL context; the thread keeps running.
     */
    @Override
    public void stop() {
        releaseEglCore();
    }

    /**
     * On the engine thread the task runs at once, skipping the GL_CREATED check that wrapTask
     * applies to scheduled tasks, and then pendingTasks is flushed. For example, dispatchTask
     * called on the engine thread before GL exists still runs the task immediately. From any other
     * thread it goes through postTask.
     */
    public boolean runOrPost(Task task, boolean isScheduledTask) {
        if (isCurrentThread()) {
            traceTag(task.getTaskName());
            task.run();
            traceTag(null);
            flushPendingTasks(isScheduledTask);
            return true;
        } else {
            return postTask(task, isScheduledTask);
        }
    }

    /**
     * 共享外部线程及EGL环境
     */
    public void shareThreadAndEglCore(Handler sharedHandler,
            EglFactory commonEglEvent) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "[EGLLifecycle]shareThreadAndEglCore");
        }
        if (handlerThread != null) {
            handlerThread.stopThread();
        }
        this.state = MAIN_THREAD;
        this.fallbackSurface = commonEglEvent;
        this.handlerThread = null;
        // From here on, isCurrentThread compares this handler's looper with the current thread's
        // looper.
        this.handler = sharedHandler;
    }

    /**
     * Makes the engine surface current again on the calling thread, and only in GL_CREATED.
     */
    @Override
    public void syncMakeDefaultEglCurrent() {
        if (!GL_CREATED.equals(state)) {
            CameraLog.logInfo(getTag(),
                    "call syncMakeDefaultEglCurrent, state error! the curr state is "
                            + state);
            return;
        }
        if (eglSurface != null) {
            eglSurface.makeCurrent();
        }
    }

    /**
     * Returns the owned thread's id, or -1 when no thread is owned, which includes shared mode.
     */
    @Override
    public int getFrameCount() {
        if (handlerThread == null) {
            return -1;
        } else {
            return handlerThread.getThreadId();
        }
    }

    @Override
    public String getStateName() {
        return state;
    }

    @Override
    public void addEngineListener(@NonNull EngineListener listener) {
        addListener(listener, false);
    }

    @Override
    public EglFactory getMainEvent() {
        return mainSurface;
    }

    /**
     * Non-scheduled: runs inline on the engine thread, otherwise it is posted, and it never waits
     * for GL.
     */
    @Override
    public boolean contains(Task task) {
        return runOrPost(task, false);
    }

    @Override
    public EglFactory getResultCallback() {
        return fallbackSurface;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * While quitted, the list changes at once on the caller's thread. In any other state the
     * change is a posted task, so catch-up callbacks arrive on the engine thread. frontPriority
     * puts the listener first, so it hears later events before the others.
     */
    public void addListener(@NonNull final EngineListener listener, final boolean frontPriority) {
        if (THREAD_QUITED.equals(state)) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    if (frontPriority) {
                        listeners.add(0, listener);
                    } else {
                        listeners.add(listener);
                    }
                }
            }
        } else {
            accept(new Task(getTag() + "-addEngineListener") {

                @Override
                public void execute() {
                    synchronized (listeners) {
                        if (!listeners.contains(listener)) {
                            if (frontPriority) {
                                listeners.add(0, listener);
                            } else {
                                listeners.add(listener);
                            }
                        }
                    }
                    // A late listener catches up: it gets the handler and, if GL already exists,
                    // onEngineStart and the current surface.
                    if (!THREAD_QUITED.equals(state)) {
                        if (listener instanceof EngineListenerExt) {
                            ((EngineListenerExt) listener).onHandlerReady(handler);
                        }
                    }
                    if (GL_CREATED.equals(state)) {
                        listener.onEngineStart();
                        listener.onSurfaceChanged(
                                mainSurface == null ? fallbackSurface : mainSurface);
                    }
                }
            });
        }
    }

    public void notifyListenersStart() {
        synchronized (listeners) {
            for (int i = 0, size = listeners.size(); i < size; i++) {
                listeners.get(i).onEngineStart();
            }
        }
    }

    /**
     * Non-scheduled and put at the front of the queue, so it runs before work already queued and
     * ignores the GL state.
     */
    @Override
    public void enqueue(Task task) {
        postAtFront(task, false);
    }

    /**
     * True from the moment the THREAD_RUNNING task runs, or shareThreadAndEglCore returns, until
     * quitThread.
     */
    @Override
    public boolean isStarted() {
        return !THREAD_QUITED.equals(state);
    }

    /**
     * Scheduled: always posted. If GL is not created yet when it runs, the wrapper parks itself
     * until a later flush.
     */
    @Override
    public boolean postTask(Task task) {
        return postTask(task, true);
    }

    /**
     * While running, removal happens in a task on the engine thread: onRelease first if GL exists,
     * then onQuit for Ext listeners, matching what the listener would receive at shutdown. While
     * quitted, the listener is removed at once with no callbacks.
     */
    @Override
    public void removeEngineListener(@NonNull EngineListener listener) {
        if (!THREAD_QUITED.equals(state)) {
            accept(new Task(getTag() + "-removeEngineListener") {

                @Override
                public void execute() {
                    synchronized (listeners) {
                        if (listeners.contains(listener)) {
                            if (GL_CREATED.equals(state)) {
                                listener.onRelease();
                            }
                            if (!THREAD_QUITED.equals(state)) {
                                if (listener instanceof EngineListenerExt) {
                                    ((EngineListenerExt) listener).onQuit();
                                }
                            }
                            listeners.remove(listener);
                        }
                    }
                }
            });
        } else {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return GL_CREATED.equals(state);
    }

    /**
     * Scheduled, but runs inline with no GL check when already on the engine thread.
     */
    @Override
    public boolean dispatchTask(Task task) {
        return runOrPost(task, true);
    }

    /**
     * With a shared handler, compares its looper with the current thread's looper. With neither a
     * thread nor a handler, returns false.
     */
    @Override
    public boolean isCurrentThread() {
        if (handlerThread != null) {
            return handlerThread.isCurrentThread();
        } else {
            return handler != null && handler.getLooper() == Looper.myLooper();
        }
    }

    /**
     * The wrapper carries the flag. A scheduled wrapper that runs before GL_CREATED parks itself
     * in pendingTasks instead of running and moves again only at the next flush. For example,
     * postTask(t) in THREAD_RUNNING parks t; after prepareEglCore changes the state inline and
     * flushes, t is posted again and runs.
     */
    public final Task wrapTask(final Task task, final boolean isScheduledTask) {
        return new Task(task.getTaskName()) {

            @Override
            public void execute() {
                if (!isScheduledTask || state.equals(GL_CREATED)) {
                    traceTag(task.getTaskName());
                    task.execute();
                    traceTag(null);
                    flushPendingTasks(isScheduledTask);
                } else {
                    pendingTasks.add(this);
                }
            }
        };
    }

    /**
     * Drains every parked task, posting each behind the tasks already queued. Each keeps its own
     * flag. Does nothing without a handler.
     */
    public final void flushPendingTasks(boolean isScheduledTask) {
        Handler handler = getHandler();
        if (handler != null && pendingTasks.size() > 0) {
            Task pending;
            // Every parked entry is already a wrapper, so scheduled tasks check the GL state again
            // when they run.
            while ((pending = pendingTasks.poll()) != null) {
                handler.post(pending);
            }
        }
    }

    public void traceTag(String msg) {
        if (msg != null) {
            render.util.TimeUtil.traceBegin();
        }
    }

    public interface Callback {

        void onReady();
    }

    /**
     * handlerThread must already be set. The handler is assigned before changeState so that the
     * state task is posted rather than parked.
     */
    public final void initHandlerThread() {
        handlerThread.startThread();
        handler = handlerThread.getHandler();
        changeState(MAIN_THREAD);
    }

    /**
     * Non-scheduled and always posted, even from the engine thread, so the task runs after work
     * already queued.
     */
    @Override
    public boolean accept(Task task) {
        return postTask(task, false);
    }
}
