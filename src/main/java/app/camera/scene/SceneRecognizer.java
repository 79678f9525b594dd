/*
 * A graph node that runs scene recognition off the render thread. Its Provider is the graph-facing
 * node: for each frame the callback accepts, it copies the frame and posts a SceneDetectTask to
 * one worker thread. That thread is created lazily on the first post and holds the engine manager,
 * engine frame and option the tasks share. onDestroy stops any further posts, queues a ReleaseTask
 * for the engine and stops the thread. Apart from Provider, the rest of the lifecycle callbacks do
 * nothing.
 */
package app.camera.scene;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;

import app.ai.engine.component.DetectorFrameState;
import app.camera.dispatch.CameraSession;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;
import graph.nodes.Node;
import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import graph.nodes.OutputNode;
import graph.nodes.ProcessNode;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.FrameInfo2;
import media.camera.listener.LifecycleEventHandler;
import g.p.g.p.g.r.o.callback.NodeProvider;
import render.config.ComponentConfig;
import media.egl.queue.WorkerThread2;

import java.util.List;
import java.util.Map;

public class SceneRecognizer extends DetectorBase implements ProcessNode
        , OutputNode, NodeProvider, LifecycleEventHandler {

    public WorkerThread2 workThread;
    public volatile Handler workHandler;
    public MTAiEngineManager engineManager;
    public final Provider provider = new Provider();

    public MTImageRecognitionOption recognitionOption;
    public MTAiEngineFrame engineFrame;
    public boolean running = true;
    public final DetectorFrameState detectResult = new DetectorFrameState();
    public ComponentConfig config;

    /**
     * Uses double-checked locking on the class lock, with workHandler volatile, so that only one
     * worker thread is ever started. Once running is false and the handler has been cleared, the
     * task is silently dropped.
     */
    public final void postTask(Task task) {
        Handler handler = workHandler;
        if (handler == null) {
            synchronized (SceneRecognizer.class) {
                handler = workHandler;
                if (handler == null) {
                    if (!running) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose("MTSceneRecognitionDetectorIndependentAiEngineImpl",
                                    "getWorkHandler ignore, has stopped working");
                        }
                        return;
                    }
                    workThread = new WorkerThread2("MTCamera-Scene");
                    workThread.createThread();
                    workThread.startThread();
                    workHandler = workThread.getHandler();
                    handler = workHandler;
                }
            }
        }
        if (handler != null) {
            handler.post(task);
        }
    }

    public SceneRecognizer(ComponentConfig con) {
        config = con;
    }

    @Override
    public void onCreate(CameraSession recorder, Bundle info) {
    }

    @Override
    public void onResume(CameraSession recorder) {
    }

    @Override
    public void onStop(CameraSession recorder) {
    }

    @Override
    public void onPause(CameraSession recorder) {
    }

    @Override
    public void collectNodes(@NonNull List<Node> ret) {
        // Only the inner Provider joins the graph; the recognizer itself is not returned as a
        // node.
        ret.add(provider);
    }

    /**
     * 场景识别provider，负责创建场景识别任务
     */
    public class Provider extends NodeBase {
        public DetectorFrameState detector = new DetectorFrameState();

        @Override
        public Object computeValue(FrameInfo2 frame, Map<String, Object> allFlow) {
            detector.reset();
            detector.setPending(frame.mirrored);
            Callback callback = SceneRecognizer.this.callback;
            if (callback != null && callback.accept(detector)) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTSceneProvider", "process scene detector");
                }
                FrameInfo2 sceneContext = frame.copy();
                postTask(new SceneDetectTask(SceneRecognizer.this, "postAsyncDetect", sceneContext));
            }
            return null;
        }

        @Override
        public boolean isEnabled() {
            return SceneRecognizer.this.enabled;
        }

        @Override
        public void setServer(NodeServer server) {
            super.setServer(server);
        }

        @Override
        public int getPriority() {
            // Reports a fixed priority of 1.
            return 1;
        }

        @Override
        public void onData(Object value) {
        }

        @Override
        public void onMessage(@Nullable Object message, FrameContext data) {
        }

        @Override
        public String getKey() {
            return "MTSceneProvider";
        }
    }

    @Override
    public void onViewCreated(CameraSession recorder, Bundle info) {
    }

    @Override
    public void onSaveInstanceState(CameraSession recorder, Bundle info) {
    }

    @Override
    public void onStart(CameraSession recorder) {
    }

    @Override
    public void onDestroy(CameraSession recorder) {
        // running goes false first, so any postTask call after the handler is cleared returns
        // without starting a new thread. The ReleaseTask is posted while the handler still exists,
        // and if no handler was ever created then no engine exists to release.
        synchronized (SceneRecognizer.class) {
            running = false;
            if (workHandler != null) {
                postTask(new ReleaseTask(this, "release"));
                workThread.stopThreadAsync();
                workThread = null;
                workHandler = null;
            }
        }
    }
}
