/*
 * Connects a camera preview to a three-stage frame path. The renderer of the bound input session
 * draws each frame, the producer runs detection on it, and the consumer outputs it. Each stage's
 * listener passes a FrameSession on to the next stage when the result code is 0; on a failure it
 * delivers the frame under the lock and releases it to the renderer. The constructor creates the
 * RenderEngine, takes the producer and consumer from it and registers those listeners. Later calls
 * must happen in order: setServer and initActiveManager before the camera lifecycle callbacks, and
 * a resource load, which binds a session, before any method that uses renderer or inputSource. The
 * skip-first-frame and first-frame-ready flags and the fps monitor are shared between the camera
 * callbacks and the frame listeners.
 */
package app.render.input;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.dispatch.CameraSession;
import app.camera.shutter.CaptureCallback;
import app.camera.util2.CameraLog;
import app.detect.callback.EventCallback;
import app.detect.core.CameraPreviewProducer;
import lib.camera.core.media.render.arch.detect.source.ImageMockRenderer;
import app.dump.DumpCallback;
import app.dump.MediaInfo;
import app.input.source.InputSource;
import app.input.source.SourceLifecycle;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.ImageState;
import render.engine.frame.RenderContract.DrawListener;
import app.render.frame.FrameSession;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureInfo;
import camera.params.PreviewSize;
import camera.params.PictureSize;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.BoundsListener;
import media.camera.listener.ByteFrameListener;
import media.camera.listener.CameraLifecycleListener;
import media.camera.listener.IndexListener;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.LifecycleEventListener;
import media.camera.listener.PreviewListener;
import media.camera.listener.RectCallbackListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.ReadyListener;
import media.camera.listener.ResourceMapListener;
import media.camera.listener.SessionListener;
import media.camera.listener.StateQueryListener;
import media.camera.listener.ZoomListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.NodeProvider;
import media.egl.queue.EngineQueue;
import media.egl.queue.EngineSource;
import media.egl.queue.GlEngineThread;
import media.egl.queue.callback.ShareErrorListener;
import render.consumer.CameraConsumer;
import render.consumer.ConsumerDispatcher;
import render.consumer.RendererManager;
import app.detect.DetectConfig;
import render.engine.RenderEngine;
import render.engine.frame.FrameRenderer;
import render.engine.frame.RenderContract;
import render.engine.frame.RenderState;
import render.engine.output.OutputReceiver;
import g.p.g.p.t.share.ShareController;
import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import render.util.FeatureFlags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Besides extending RenderContract, the pipeline receives the camera session lifecycle, preview
 * and camera events, orientation, rect, byte-frame and resource-load callbacks. Many of these
 * handlers are left empty; only the ones with bodies change pipeline state.
 */
public class CameraHubPipeline extends RenderContract implements LifecycleEventListener,
        ReadyListener, LifecycleEventHandler, ZoomListener, IndexListener, RectChangeListener, ByteFrameListener, StateQueryListener, RectCallbackListener, ResourceMapListener, InputEngine, PreviewListener, CameraLifecycleListener, NodeProvider {

    /**
     * The tag plus a fixed suffix. For example, the default tag "CameraHub-" gives
     * "CameraHub-_ProcessPipeline". The plain tag is kept as pipelineName and used to name the
     * engine and the active manager.
     */
    public final String logTag;
    public final String pipelineName;
    public final CameraPreviewProducer frameProducer;
    public final CameraConsumer cameraConsumer;
    /**
     * Either the builder's queue or a newly built default one. When the builder supplies a queue,
     * its isResourceEnabled result replaces the builder's faceDetect value.
     */
    public EngineQueue cameraAdapter;
    public final RenderEngine inputEngine;
    @NonNull
    public PipelineController pipelineController = new PipelineController();
    public FrameInfo2 displayParams = new FrameInfo2();
    /**
     * A value of -1 means no last orientation is set. While it holds -1, updateProcessOrientation
     * works from the orientation field.
     */
    public int lastOrientation = -1;
    public int orientation;
    /**
     * The builder's renderMode. The constructor passes it to createInputEngine as the engine's
     * type argument, while the engine's own render mode comes from selectRenderMode.
     */
    public int renderMode;
    /**
     * Null until bindSession assigns the bound session's input. It is volatile because frame
     * listeners and camera callbacks read it outside the binding call. Callers that may run before
     * binding copy it to a local variable and check for null.
     */
    public volatile FrameRenderer renderer;
    /**
     * Set to null in onSessionDestroy. isCapturing checks for null; the other capture methods call
     * it directly.
     */
    public CameraCapturer inputProcessor;
    public PipelineActiveManager activeManager;
    /**
     * Gets every event code that ErrorNotifier receives, after any session release. Cleared in
     * onSessionDestroy, after which events are only logged and reported.
     */
    public EventCallback errorListener;
    public ErrorNotifier errorNotifier = new ErrorNotifier();
    public PreviewSize previewSize;

    /**
     * Holds the value the producer gets on the next onReady (first frame reset), not the producer's live
     * setting. It is set true before a camera switch, before an aspect ratio change and after the
     * camera closes. It is set false after a capture or a picture. Each of those changes happens
     * only when resetFrameDetect is on.
     */
    public volatile boolean skipFirstFrameDetect = true;
    /**
     * Taken from the builder's enableStats. When false, skipFirstFrameDetect keeps the value it
     * got from keepFirstFrame for the pipeline's whole life.
     */
    public final boolean resetFrameDetect;

    /**
     * Set to null in onSessionDestroy. Readers copy it to a local variable and check for null, so
     * fps calls after destruction do nothing. bindSession reads it without a check.
     */
    public RenderFpsManager fpsMonitor;

    //绑定server
    public NodeServer server;

    /**
     * The session bound by bindSession. isRunning, start, stop, pause, resume and resetSource all
     * dereference it.
     */
    public InputSource inputSource;

    /**
     * Set by onFirstFrameAvailable and cleared by resetFirstFrame, which runs when the active
     * manager deactivates. The consumer sends fps samples only while it is true.
     */
    public AtomicBoolean firstFrameReady = new AtomicBoolean();

    /**
     * The unscaled size. updatePreviewSize multiplies it by previewSizeScale to get previewSize,
     * and the capture host compares the two.
     */
    public PreviewSize textureSize;
    public float previewSizeScale = 1.0f;

    public boolean sharedContextEnabled = true;

    public String cameraTag;

    public boolean faceDetectEnabled;

    /**
     * Incremented before each new binding, so the first bound session gets stream id 1 and every
     * later one gets a larger id.
     */
    public int streamCount;

    /**
     * Keeps the render-enabled flag and the activity orientation when no renderer is bound.
     * bindSession applies it to each new renderer, so settings made earlier are not lost.
     */
    public final RenderState renderState = new RenderState();

    /**
     * Registered as a node with the server in setServer.
     */
    public final ImageMockRenderer imageMockRenderer = new ImageMockRenderer();

    /**
     * Built in registerListeners. onResourceMapLoaded attaches it to every FrameRenderer in a
     * loaded resource map.
     */
    public FrameRenderer.FlowListener flowListener;

    /**
     * Created on first use by getRenderStage, with the renderer bound at that moment.
     */
    public RenderPenetrateHelper renderPenetrateHelper;
    /**
     * Held by deliverFrame, so that updating the EGL size and resetting the AI state happen as one
     * step for each frame. Exposed through getLock.
     */
    public final Object lock = new Object();
    /**
     * Registered with the adapter in the constructor and removed in onSessionDestroy. It marks the
     * producer for recreation and then raises code 18, which makes ErrorNotifier release the input
     * session.
     */
    public ShareErrorListener shareErrorListener = new ShareErrorListener() {
        @Override
        public void onError() {
            frameProducer.markRecreate();
            // 18: 共享上下文错误
            errorNotifier.onEvent(18, "Share context error");
        }
    };

    /**
     * A null session gives the engine a null input. The builder's render mode arrives here as
     * type, and the computed mode arrives as renderMode.
     */
    public RenderEngine createInputEngine(EngineQueue adapter, int renderMode, int type) {
        InputSource session = inputSource;
        return new RenderEngine(pipelineName, adapter, renderMode, session == null ? null : session.getInput(), type);
    }

    /**
     * An inner class, so every call acts on this pipeline's own fields and stages.
     */
    public class PipelineController {

        public void flushFrames() {
            frameProducer.stopCurrentDetect();
        }

        public void setSharedContextFence(boolean enable) {
            inputEngine.setSharedContextFence(enable);
        }

        public boolean isSharedContextEnabled() {
            return sharedContextEnabled;
        }

        public void clearPreviewSize() {
            previewSize = null;
        }

        /**
         * The renderer may still be null if no session was bound. The producer and consumer always
         * exist, because the constructor takes them from the engine.
         */
        public void stopAll() {
            if (renderer != null) {
                renderer.stop();
            }
            frameProducer.stop();
            cameraConsumer.stop();
        }

        /**
         * Pauses the engine before resetting the render stage callback. getRenderStage creates the
         * helper if it does not exist yet.
         */
        public void resetBridge() {
            inputEngine.pause();
            getRenderStage().getCallback().reset();
        }

        public void setTextureSizeFrom(PreviewSize t) {
            setTextureSize(t);
        }

        /**
         * Needs a bound renderer.
         */
        public void bindInput(PreviewSize sizeCamera, PictureSize holder, float scale) {
            renderer.setPreviewSize(sizeCamera, holder, scale);
        }

        /** Frames carry the renderer's stream id; the consumer outputs only the current stream's. */
        public void setStreamId(int streamId) {
            renderer.setStreamDataId(streamId);
            cameraConsumer.setPreviewRotation(streamId);
        }

        /**
         * Discards updatePreviewSize's result, which tells whether the size changed.
         */
        public void updatePreview() {
            updatePreviewSize();
        }

        public void flushPending() {
            frameProducer.resumeNodes();
        }

        /** The camera binder's display params of the current preview; the camera reads them back. */
        public void setParams(FrameInfo2 params) {
            displayParams = params;
        }

        public FrameInfo2 getParams() {
            return displayParams;
        }

    }

    /**
     * Returns 0 only when shared context is requested and the device runs API 19 (KitKat) or
     * higher; otherwise it returns 1. For example, true on API 18 gives 1. The constructor passes
     * the builder's fenceEnabled value here.
     */
    public int selectRenderMode(boolean useSharedContext) {
        boolean threadMode = useSharedContext && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        return threadMode ? 0 : 1;
    }

    /**
     * 配置的构建类
     *
     */
    public static class PipelineBuilder {
        /**
         * Copied to sharedContextEnabled, which bindSession pushes to each renderer.
         */
        public boolean sharedContext = true;
        /**
         * The starting factor for previewSize. For example, 0.5 halves each side of the texture
         * size.
         */
        public float previewScale = 1.0f;
        /**
         * When null, the constructor builds a monitor from inputFpsListener and outputFpsListener.
         */
        public RenderFpsManager fpsMonitor;
        public boolean fenceEnabled = true;
        public boolean faceDetect = true;
        /**
         * Becomes the initial render-enabled state through setRenderEnabled.
         */
        public boolean autoPrepare = true;
        /**
         * Becomes resetFrameDetect, which allows camera events to change skipFirstFrameDetect.
         */
        public boolean enableStats = true;
        /**
         * Becomes the initial skipFirstFrameDetect value and the producer's starting enabled
         * state.
         */
        public boolean keepFirstFrame = true;
        public int renderMode;
        /**
         * Passed to the producer's setUseFrameMode.
         */
        public boolean enableCapture = true;
        public boolean enableFlip = true;
        /**
         * When true, build returns an ImageHubFlow instead of the base pipeline.
         */
        public boolean useSubPipeline;
        public String tag;
        /**
         * When set, this queue's resource flag overrides faceDetect.
         */
        public EngineQueue cameraAdapter;
        public RenderFpsManager.FpsUpdateListener inputFpsListener;
        public RenderFpsManager.FpsUpdateListener outputFpsListener;
        public RenderContract.ResultCallback frameCallback;
        public EventCallback errorListener;

        public PipelineBuilder setFrameCallback(RenderContract.ResultCallback callback) {
            this.frameCallback = callback;
            return this;
        }

        public PipelineBuilder setFpsMonitor(RenderFpsManager fpsMonitor) {
            this.fpsMonitor = fpsMonitor;
            return this;
        }

        public PipelineBuilder setKeepFirstFrame(boolean keep) {
            this.keepFirstFrame = keep;
            return this;
        }

        /**
         * The base pipeline always gets the tag "CameraHub-". The builder's own tag field becomes
         * cameraTag instead, which is passed to the active manager.
         */
        public CameraHubPipeline build() {
            return useSubPipeline ? new ImageHubFlow(this) : new CameraHubPipeline("CameraHub-", this);
        }

        public PipelineBuilder setFaceDetect(boolean faceDetect) {
            this.faceDetect = faceDetect;
            return this;
        }

        public PipelineBuilder setSharedContext(boolean enable) {
            this.sharedContext = enable;
            return this;
        }

        public PipelineBuilder setFenceEnabled(boolean enable) {
            this.fenceEnabled = enable;
            return this;
        }

        public PipelineBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public PipelineBuilder setRenderMode(int mode) {
            this.renderMode = mode;
            return this;
        }

        public PipelineBuilder setUseSubPipeline(boolean flag) {
            this.useSubPipeline = flag;
            return this;
        }

        public PipelineBuilder setEnableStats(boolean enable) {
            this.enableStats = enable;
            return this;
        }

        public PipelineBuilder setEnableFlip(boolean enable) {
            this.enableFlip = enable;
            return this;
        }

        public PipelineBuilder setCameraAdapter(EngineQueue adapter) {
            this.cameraAdapter = adapter;
            return this;
        }

    }

    /**
     * The order of steps matters. The engine must exist before the producer and consumer are taken
     * from it, and both must exist before their listeners are registered.
     */
    public CameraHubPipeline(String tag, PipelineBuilder builder) {
        logTag = tag + "_ProcessPipeline";
        pipelineName = tag;

        cameraTag = builder.tag;
        renderMode = builder.renderMode;
        // captureCallback is set by a field initializer, and those run before the constructor
        // body, so it is already set even though it is declared later in the class.
        inputProcessor = new CameraCapturer(captureCallback, builder.frameCallback, this);

        errorListener = builder.errorListener;

        // Feeds both the producer's starting state and the value that later onReady calls apply.
        skipFirstFrameDetect = builder.keepFirstFrame;
        resetFrameDetect = builder.enableStats;
        previewSizeScale = builder.previewScale;
        sharedContextEnabled = builder.sharedContext;
        // An explicit monitor wins. Otherwise a new one is built carrying the builder's two fps
        // listeners, which may be null.
        fpsMonitor = builder.fpsMonitor == null ? new RenderFpsManager.Builder()
                .setInputFpsListener(builder.inputFpsListener)
                .setOutputFpsListener(builder.outputFpsListener)
                .build() : builder.fpsMonitor;
        faceDetectEnabled = builder.faceDetect;
        // Without an adapter from the builder, a default queue is built and faceDetect keeps the
        // builder's value.
        if (builder.cameraAdapter == null) {
            cameraAdapter = new EngineQueue.Builder().build();
        } else {
            cameraAdapter = builder.cameraAdapter;
            faceDetectEnabled = cameraAdapter.isResourceEnabled();
        }
        // selectRenderMode receives the builder's fenceEnabled, and the builder's renderMode is
        // passed as the engine type.
        inputEngine = createInputEngine(cameraAdapter,
                selectRenderMode(builder.fenceEnabled), renderMode);

        frameProducer = inputEngine.getFrameProducer();
        frameProducer.setEnabled(skipFirstFrameDetect);
        frameProducer.setUseFrameMode(builder.enableCapture);
        cameraConsumer = inputEngine.getFrameConsumer();

        // At this point renderer is still null, so only renderState stores the flag; bindSession
        // applies it later.
        setRenderEnabled(builder.autoPrepare);

        cameraAdapter.addCallbackThread(shareErrorListener);
        // Code 16 turns off the input engine and the global feature flag before the code goes to
        // ErrorNotifier. ErrorNotifier then releases the session, because 16 is one of its release
        // codes.
        frameProducer.setCallback(new EventCallback() {
            @Override
            public void onEvent(int code, String msg) {
                if (code == 16) {
                    inputEngine.setEnabled(false);
                    FeatureFlags.setFeatureEnabled(false);
                }
                errorNotifier.onEvent(code, msg);
            }
        });
        // Must come last, because the listeners are attached to the producer and the consumer
        // created above.
        registerListeners();
    }

    @Override
    public void onCreate(CameraSession session, Bundle data) {
        // Engines are set up here with the final faceDetectEnabled value, including an override
        // from a supplied adapter.
        cameraAdapter.initEngines(faceDetectEnabled);
    }

    @Override
    public void onSaveInstanceState(CameraSession session, Bundle data) {
    }

    @Override
    public void onDestroy(CameraSession session) {
        cameraAdapter.destroyEngines();
    }

    @Override
    public void onSessionStart(CameraSession session) {
    }

    @Override
    public void onResume(CameraSession session) {
    }

    @Override
    public void onViewCreated(CameraSession session, Bundle data) {
        // Needs activeManager, so initActiveManager must have been called earlier.
        activeManager.registerRenderPartnerListener();
        cameraConsumer.attach();
        // Binds the producer for context sharing only if the adapter is a ShareController.
        bindAdapterProducer();
    }

    @Override
    public void onSessionCreate(CameraSession session, Bundle data) {
    }

    @Override
    public void onSessionSaveState(CameraSession session, Bundle data) {
    }

    @Override
    public void onSessionStop(CameraSession session) {
    }

    @Override
    public void onSessionResume(CameraSession session) {
    }

    @Override
    public void onPause(CameraSession session) {
    }

    @Override
    public void onStart(CameraSession session) {
        // The active manager handles starting, and deactivation on stop leads to resetFirstFrame
        // through its callback.
        activeManager.activate(true, 0);
    }

    @Override
    public void onStop(CameraSession session) {
        activeManager.deactivate(true, 0, true);
    }

    @Override
    public void onSessionViewCreated(CameraSession session, Bundle data) {
    }

    @Override
    public void onSessionPause(CameraSession session) {
    }

    /**
     * 释放线程等其他工作
     */
    @Override
    public void onSessionDestroy(CameraSession session) {
        // Unregisters listeners first, so that no further state changes reach the manager.
        // Clearing inputProcessor and errorListener makes isCapturing return false and stops error
        // forwarding. Clearing fpsMonitor turns the fps methods into no-ops. The last steps detach
        // the server from the adapter and remove the share-error listener.
        activeManager.unregisterListeners();
        inputProcessor = null;
        errorListener = null;
        RenderFpsManager monitor = fpsMonitor;
        if (monitor != null) {
            monitor.release();
        }
        cameraConsumer.release();
        fpsMonitor = null;
        frameProducer.releaseStage();
        cameraAdapter.setSession(null);
        cameraAdapter.removeCallbackThread(shareErrorListener);
    }

    /**
     * Passes the current server field, so calling this before setServer hands the manager a null
     * server. onDeactivate clears firstFrameReady and resets fps sampling, so the next first frame
     * starts a fresh measurement.
     */
    public void initActiveManager(SourceLifecycle session) {
        activeManager = new PipelineActiveManager(pipelineName, getController(), cameraAdapter,
                session, cameraTag, faceDetectEnabled, new PipelineActiveManager.ActiveCallback() {
            @Override
            public void onActivate() {
            }

            @Override
            public void onDeactivate() {
                resetFirstFrame();
            }
        }, server);
    }

    /**
     * Builds the listeners for all three stages. Each stage reports start, stop and cancel to the
     * active manager; the renderer uses the first argument slot, the producer the second and the
     * consumer the third, with null meaning no change.
     */
    public final void registerListeners() {

        flowListener = new FrameRenderer.FlowListener() {
            @Override
            public void onCancel() {
                activeManager.onRenderPartnerStateChange(false, null, null);
            }

            // A result of 0 passes the session to the producer; any other code logs it and gives
            // the session back to the renderer.
            @Override
            public void onFinish(int resultCode, FrameSession session) {
                if (resultCode == 0) {
                    frameProducer.onInputFrame(session);
                } else {
                    CameraLog.logInfo(getLogTag(), "CameraInputEngine frameFlowListener onFinish resultCode:" + resultCode);
                    renderer.release(session);
                }
            }

            @Override
            public void onStop() {
                activeManager.onRenderPartnerStateChange(true, null, null);
            }

            @Override
            public void onError(int code, FrameSession session, String msg) {
                // Every error code except -2 resets the input source. With -2 the session is kept,
                // but the frame is still released and the hook is still called.
                if (code != -2) {
                    resetSource();
                }
                if (session != null) {
                    renderer.release(session);
                }
                if (CameraLog.isEnabled() && !TextUtils.isEmpty(msg)) {
                    CameraLog.logInfo(renderer.getName(), msg);
                }
                CameraHubPipeline.this.onInputError(code, msg);
            }

            @Override
            public void onFrame(FrameSession sessionFrame) {
            }

            @Override
            public void onStart() {
                activeManager.onRenderPartnerStateChange(true, null, null);
            }
        };

        // The producer stage's listener. onDetectDone lets the renderer send a frame it held back
        // while detection ran.
        frameProducer.setConsumerListener(new CameraPreviewProducer.DetectDoneListener() {
            @Override
            public void onCancel() {
                activeManager.onRenderPartnerStateChange(null, false, null);
            }

            @Override
            public void onDetectDone() {
                renderer.flushPendingFrame();
            }

            @Override
            public void onFinish(int resultCode, FrameSession sessionFrame) {
                // On success the primary stage time is marked and the frame is queued to the
                // consumer. On failure the frame is delivered with its code and released right
                // away, without reaching the consumer.
                if (resultCode == 0) {
                    sessionFrame.collector.mark("primary_total");
                    cameraConsumer.queueFrame(sessionFrame);
                } else {
                    CameraLog.logInfo(getLogTag(), "Producer frameFlowListener onFinish resultCode:" + resultCode);
                    deliverFrame(resultCode, sessionFrame);
                    renderer.release(sessionFrame);
                }
            }

            @Override
            public void onStart() {
                activeManager.onRenderPartnerStateChange(null, true, null);
            }

            @Override
            public void onError(int code, FrameSession sessionFrame, String msg) {
                // A session is delivered and released only if the error carries one. The hook runs
                // in either case.
                if (sessionFrame != null) {
                    deliverFrame(code, sessionFrame);
                    renderer.release(sessionFrame);
                }
                if (CameraLog.isEnabled() && !TextUtils.isEmpty(msg)) {
                    CameraLog.logInfo(frameProducer.getName(), msg);
                }

                CameraHubPipeline.this.onRenderError(code, msg);
            }

            @Override
            public void onStop() {
                activeManager.onRenderPartnerStateChange(null, true, null);
            }

        });

        // The last stage of the frame path. On every finish the frame is delivered and released,
        // whatever the result code.
        cameraConsumer.setConsumerListener(new ConsumerDispatcher.FrameListener() {
            @Override
            public void onCancel() {
                activeManager.onRenderPartnerStateChange(null, null, false);
            }

            @Override
            public void onStop() {
                activeManager.onRenderPartnerStateChange(null, null, true);
            }

            @Override
            public void onFinish(int resultCode, FrameSession sessionFrame) {
                // Only successful frames are timed. fps samples are sent only after the first
                // frame is ready, and the resolution is passed as a string such as "1080x1920".
                if (resultCode == 0) {
                    sessionFrame.collector.mark("render_total");
                    sessionFrame.collector.mark("one_frame_handle");
                    RenderFpsManager monitor = fpsMonitor;
                    if (monitor != null && firstFrameReady.get()) {
                        String resolution = sessionFrame.frame.width
                                + "x" + sessionFrame.frame.height;
                        monitor.onFpsUpdate(sessionFrame.collector.getTimeConsumingMap(), resolution);
                    }
                }
                deliverFrame(resultCode, sessionFrame);
                renderer.release(sessionFrame);
            }

            @Override
            public void onFrameReady(DetectConfig config, boolean rendering) {
                // The config goes to the producer only when the consumer reports that it is not
                // rendering.
                if (!rendering) {
                    frameProducer.setDetectConfig(config);
                }
            }

            @Override
            public void onStart() {
                activeManager.onRenderPartnerStateChange(null, null, true);
            }

            @Override
            public void onError(int code, FrameSession sessionFrame, String msg) {
                if (sessionFrame != null) {
                    deliverFrame(code, sessionFrame);
                    renderer.release(sessionFrame);
                }
                if (CameraLog.isEnabled() && !TextUtils.isEmpty(msg)) {
                    CameraLog.logInfo(cameraConsumer.getName(), msg);
                }
                onProcessError(code, msg);
            }

        });
    }

    /**
     * Empty. Called after a consumer-stage error, with any frame already delivered and released.
     */
    public void onProcessError(int code, String msg) {

    }

    /**
     * Empty. Called after a renderer-stage error, once the source reset and the frame release have
     * happened.
     */
    public void onInputError(int code, String msg) {

    }

    /**
     * Empty. Called after a producer-stage error, with any frame already delivered and released.
     */
    public void onRenderError(int code, String msg) {

    }

    /**
     * Raw frame bytes enter the producer here, not through the renderer.
     */
    public final void pushFrameData(byte[] data, int index, int type) {
        frameProducer.onYuvData(data, index, type);
    }

    @Override
    public void onByteFrame(byte[] data, int mode, int size) {
        // The listener's mode and size arguments are passed on as the producer's index and type.
        pushFrameData(data, mode, size);
    }

    @Override
    public void captureFrame(RenderContract.RenderConfig config) {
        // The config's six flags and three numbers in the order captureOneFrame takes them:
        // original, effect, shoot, mirror, fbo, force; max faces, width, height.
        inputProcessor.captureOneFrame(config.isCacheEnabled(),
                config.isTextureEnabled(), config.isDrawEnabled(), config.isMirror(),
                config.isFilterEnabled(), config.isFlip(), config.getRotation(),
                config.getWidth(), config.getHeight());
    }

    /**
     * All four controls act on the bound session, so a session must be bound first.
     */
    @Override
    public void pause() {
        getSession().pause();
    }

    @Override
    public void start() {
        getSession().start();
    }

    @Override
    public void stop() {
        getSession().stop();
    }

    @Override
    public void resume() {
        getSession().resume();
    }

    @Override
    public boolean isStarted() {
        return getSession().isStarted();
    }

    @Override
    public GlEngineThread getMtEngine() {
        // Needs a bound renderer whose task listener is a GlEngineThread; otherwise the cast
        // fails.
        return (GlEngineThread) renderer.taskListener;
    }

    @Override
    public void onReady() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "onResetFirstFrame, skip first frame detect: " + skipFirstFrameDetect);
        }
        // Applies the value stored by the camera event handlers. This is how a camera switch or
        // close turns skipping back on after onFirstFrameAvailable turned it off.
        frameProducer.setEnabled(skipFirstFrameDetect);
    }

    @Override
    public void collectNodes(@NonNull List<Node> nodes) {
        //添加自定义的node inputProcessor
        nodes.add(inputProcessor);
    }

    /**
     * Clearing the flag stops fps samples until the next onFirstFrameAvailable. Resetting the
     * monitor drops the samples gathered so far.
     */
    public void resetFirstFrame() {
        firstFrameReady.set(false);
        RenderFpsManager monitor = fpsMonitor;
        if (monitor != null) {
            monitor.reset();
        }
    }

    public final void deliverFrame(int resultCode, FrameSession frame) {
        synchronized (lock) {
            // Under the lock, the producer's EGL size update and the consumer's AI state reset
            // cannot interleave with another delivery or with holders of getLock.
            frameProducer.updateEglSize(resultCode, frame);
            cameraConsumer.resetAiState();
        }
    }

    public void resetAiState() {
        cameraConsumer.resetAiState();
    }

    /**
     * Adds 90 degrees and wraps at 360. For example, orientation 270 gives (270 + 90) % 360 = 0,
     * and 0 gives 90. lastOrientation takes precedence whenever it is not -1.
     */
    public void updateProcessOrientation() {
        int orientation;
        if (lastOrientation == -1) {
            orientation = (this.orientation + 90) % 360;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getLogTag(), "Update process orientationA: " + orientation);
            }
        } else {
            orientation = (lastOrientation + 90) % 360;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getLogTag(), "Update process orientationB: " + orientation);
            }
        }
        applyOrientation(orientation);
    }

    public final void applyOrientation(int orientation) {
        // getRenderStage creates the helper if needed, so this works before any explicit setup.
        this.getRenderStage().getCallback().setDeviceOrientation(orientation);
    }

    /**
     * Inverts the flag: pausing capture sets the engine flag to false, and resuming sets it to
     * true.
     */
    public final void setCapturePaused(boolean pause) {
        getRenderStage().setEngineFlag(!pause);
    }

    public String getLogTag() {
        return logTag;
    }

    public boolean isRunning() {
        // Needs a bound session. The capture host uses this as its render-ready check.
        return inputSource.isReady();
    }

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    /**
     * 设置预览的长宽
     *
     * @param textureSize the texture size
     */
    public final void setTextureSize(PreviewSize textureSize) {
        this.textureSize = textureSize;
    }

    public final PreviewSize getTextureSize() {
        return textureSize;
    }

    /**
     * Scales each side and truncates toward zero. For example, texture 1081x1920 at scale 0.5
     * gives 540x960. Nothing happens when there is no texture size or the scaled size equals
     * previewSize. On a change the renderer's output size is set, previewSize is replaced, every
     * BoundsListener observer is notified, and the method returns true.
     */
    public final boolean updatePreviewSize() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "Set preview size scale to " + previewSizeScale);
        }
        if (textureSize != null) {
            int rWidth = (int) (textureSize.width * previewSizeScale);
            int rHeight = (int) (textureSize.height * previewSizeScale);
            //防止重复设置
            if (this.previewSize == null
                    || (rWidth != previewSize.width || rHeight != previewSize.height)) {
                CameraLog.logVerbose(getLogTag(), "Set surface texture size: " + rWidth + "x" + rHeight);
                //预览output的size
                renderer.setPreviewTextureSize(rWidth, rHeight);
                this.previewSize = new PreviewSize(rWidth, rHeight);
                if (getNodeServer() != null) {
                    ArrayList<CameraFeature> observers = getNodeServer().getObserverList();
                    for (int index = 0; index < observers.size(); ++index) {
                        if (observers.get(index) instanceof BoundsListener) {
                            ((BoundsListener) (observers.get(index))).onBoundsChanged(previewSize);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * This clears skipping on the producer only. The skipFirstFrameDetect field stays as it is, so
     * a later onReady can switch skipping back on. Once firstFrameReady is set, fps
     * samples start being recorded.
     */
    @Override
    public void onFirstFrameAvailable() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "onFirstFrameAvailable");
        }
        // Turns detection skipping off on the producer and starts fps sampling, in that order.
        frameProducer.setEnabled(false);
        firstFrameReady.set(true);
    }

    public boolean isCapturing() {
        // Returns false once onSessionDestroy has cleared the capturer.
        return inputProcessor != null && inputProcessor.isCapturing();
    }

    public void addOutputReceiver(OutputReceiver receiver) {
        // The boolean argument selects between adding (true) and removing (false) the receiver.
        cameraConsumer.setOutput(receiver, true);
    }

    public void removeOutputReceiver(OutputReceiver receiver) {
        cameraConsumer.setOutput(receiver, false);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setOnFrameCapturedListener(RenderContract.ResultCallback callback) {
        // Stores the callback on the capturer, which also got the builder's frameCallback at
        // construction.
        inputProcessor.setCaptureListener(callback);
    }

    @Override
    public void setOnShutterFrameCapturedListener(CaptureCallback callback) {
        inputProcessor.addFrameListener(callback);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Override
    public RenderContract.ResultCallback getCaptureListener() {
        return inputProcessor.getCaptureListener();
    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {
        // Stores the raw orientation, which the capture host also returns as the capture degree,
        // and then pushes the rotated value to the render stage.
        this.orientation = orientation;
        updateProcessOrientation();
    }

    @Override
    public void onRectsChanged(RectF editImageRect, boolean changeImageRect, Rect cameraImageRect, boolean changeCameraRect, Rect cameraRect) {
    }

    @Override
    public void onRectCallback(RectF rectF, Rect bounds, AspectRatioOption option) {
        // Needs a bound renderer.
        renderer.setValidRect(rectF, bounds, option);
    }

    @Override
    public void onZoomChanged(int scale) {

    }

    public float getPreviewScale() {
        return previewSizeScale;
    }

    /**
     * Marked for the main thread. It re-runs updatePreviewSize, so a new scale takes effect at
     * once if a texture size is set.
     */
    @MainThread
    public void setPreviewSizeScale(float scale) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "setPreviewSizeScale scale: " + scale);
        }
        previewSizeScale = scale;
        updatePreviewSize();
    }

    public PipelineActiveManager getFlowController() {
        return activeManager;
    }

    public void setRenderEnabled(boolean enabled) {
        // Stored in renderState as well, so a renderer bound later starts with the same flag.
        renderState.setRenderEnabled(enabled);
        FrameRenderer current = renderer;
        if (current != null) {
            current.setRenderEnabled(enabled);
        }
    }

    public boolean isSharedContextEnabled() {
        return sharedContextEnabled;
    }

    public void setResultListener(ResultListener listener) {
        cameraConsumer.setPendingCallback(listener);
    }

    public void setEffects(RendererManager.RenderStage... strategy) {
        cameraConsumer.addEffects(strategy);
    }

    public void changeKeepPreviewRGBA(boolean keep, Boolean keepFaceDetect) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "[ColorCorrect]changeKeepPreviewRGBA:" + keep + ",keepFaceDetect:" + keepFaceDetect);
        }
        // The nullable Boolean is passed to the consumer as it is.
        cameraConsumer.setAiEngine(keep, keepFaceDetect);
    }

    /**
     * Notifies each SessionListener among the server's observers, passing the bound session's
     * name. It does nothing until setServer has run, and it needs a bound session.
     */
    public void dispatchSessionStop() {
        if (getNodeServer() != null) {
            ArrayList<CameraFeature> list = getNodeServer().getObserverList();
            for (int index = 0; index < list.size(); ++index) {
                if (list.get(index) instanceof SessionListener) {
                    ((SessionListener) list.get(index)).onSessionStop(inputSource.getName());
                }
            }
        }
    }

    public void dispatchSessionStart() {
        if (getNodeServer() != null) {
            ArrayList<CameraFeature> list = getNodeServer().getObserverList();
            for (int index = 0; index < list.size(); ++index) {
                if (list.get(index) instanceof SessionListener) {
                    ((SessionListener) list.get(index)).onSessionStart(inputSource.getName());
                }
            }
        }
    }

    /**
     * Binding the same session again returns early, so the stream id is not increased. The saved
     * render state is applied and the renderer is handed to the engine and to the render stage
     * before the renderer field is replaced. The render stage may have been created with an
     * earlier renderer. fpsMonitor must be non-null here.
     */
    public final void bindSession(InputSource session) {
        if (inputSource == session) {
            return;
        }
        inputSource = session;
        FrameRenderer engine = (FrameRenderer) session.getInput();
        renderState.applyTo(engine);
        inputEngine.setRenderer(engine);

        getRenderStage().setEngine(engine);
        engine.setRenderMaxFps(fpsMonitor.getMode());
        engine.setSharedContextEnabled(sharedContextEnabled);
        renderer = engine;
        // Each bound session renders a new stream, so frames of the one before are not output.
        pipelineController.setStreamId(++streamCount);
    }

    public void resetSource() {
        // Needs a bound session. The renderer flow listener calls this on every error except -2.
        inputSource.reset();
    }

    public final void releaseSession() {
        // Disables the engine even when no session is bound.
        inputEngine.setEnabled(false);

        if (inputSource != null) {
            inputSource.onClose();
        }

    }

    public void setOutputReceiver(OutputReceiver receiver) {
        cameraConsumer.addOutput(receiver);
    }

    public NodeServer getNodeServer() {
        return server;
    }

    @Override
    public void setServer(NodeServer server) {
        this.server = server;
        cameraConsumer.setCameraParameters(server);
        frameProducer.setNodeGroup(this.server);
        cameraAdapter.setSession(this.server);
        inputEngine.attachServer(this.server);
        this.server.addNode(imageMockRenderer);
        RenderEngine engine = inputEngine;
        if (engine instanceof Node) {
            ((Node) engine).setServer(this.server);
            this.server.addNode((Node) inputEngine);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setRenderListener(ImageState listener) {
        renderer.setDrawScene(listener);
    }

    @Override
    public void onStateStart() {
        if (fpsMonitor != null) {
            // Starts input fps sampling; it is skipped after onSessionDestroy has cleared the
            // monitor.
            fpsMonitor.startInputSampling();
        }
    }

    @Override
    public void onStateStop() {
        if (fpsMonitor != null) {
            fpsMonitor.resetInputSampling();
        }
    }

    @Override
    public boolean isStateActive() {
        // Always reports the pipeline as active.
        return true;
    }

    public EngineSource getCameraAdapter() {
        return cameraAdapter;
    }

    @Override
    public boolean hasFrameData() {
        // Frame data counts as present whenever the input engine is not paused; resetBridge pauses
        // it.
        return !inputEngine.isPaused();
    }

    @Override
    public void onIndexChanged(int index) {
        // Saved in renderState for renderers bound later and applied to the current renderer if
        // there is one.
        renderState.setOrientation(index);
        FrameRenderer r = renderer;
        if (r != null) {
            r.setActivityOrientation(index);
        }
    }

    @Override
    public void onResourceLoaded(InputSource session) {
        // The old renderer and both stages are made inactive and capture is reset before the new
        // session is bound.
        if (renderer != null) {
            renderer.setActive(false);
        }
        frameProducer.setActive(false);
        cameraConsumer.setActive(false);
        inputProcessor.resetCapturing();

        bindSession(session);
    }

    @Override
    public void onResourceMapLoaded(InputSource primary, Map<String, InputSource> path) {
        // Every FrameRenderer in the map gets the flow listener and this producer, so any of them
        // can feed the pipeline. The primary session is then bound. Map entries whose input is not
        // a FrameRenderer are left unchanged.
        for (Map.Entry<String, InputSource> entry : path.entrySet()) {
            if (entry.getValue().getInput() instanceof FrameRenderer) {
                FrameRenderer s = (FrameRenderer) entry.getValue().getInput();
                s.setConsumerListener(flowListener);
                s.setProducer(frameProducer);
            }
        }
        bindSession(primary);
    }

    public final void bindAdapterProducer() {
        EngineQueue adapter = cameraAdapter;
        // Shares the producer and the error notifier with the adapter only when the adapter is a
        // ShareController. The first argument is passed as null.
        if (adapter instanceof ShareController) {
            ((ShareController) adapter).applyShare(null, frameProducer, errorNotifier);
        }
    }

    public RenderEngine getInputEngine() {
        return inputEngine;
    }

    public PipelineController getController() {
        return pipelineController;
    }

    public InputSource getSession() {
        return this.inputSource;
    }

    public interface ResultListener {
        /**
         * Receives a processed image together with an opaque state object, as set on the consumer
         * through setResultListener.
         */
        void onResult(ByteImage data, Object state);
    }

    public Pair<ByteImage, Object> getProcessorState() {
        // Returns the consumer's current image and state pair, which deliverFrame resets after
        // each frame.
        return cameraConsumer.getAiState();
    }

    public Object getLock() {
        return lock;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addOnInputFpsUpdateListener(RenderFpsManager.FpsUpdateListener fpsUpdateListener) {
        // Listeners added after onSessionDestroy are dropped, because the monitor is null then.
        RenderFpsManager monitor = fpsMonitor;
        if (monitor != null) {
            monitor.addInputFpsUpdateListener(fpsUpdateListener);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addOnOutputFpsUpdateListener(RenderFpsManager.FpsUpdateListener fpsUpdateListener) {
        RenderFpsManager monitor = fpsMonitor;
        if (monitor != null) {
            monitor.addOnOutputFpsUpdateListener(fpsUpdateListener);
        }
    }

    public void setFenceEnabled(boolean enable) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag, "setEnableUseFenceInSharedContext:" + enable);
        }
        // One flag controls both the consumer's fence use and whether the producer must call
        // glFinish.
        cameraConsumer.setFenceEnabled(enable);
        frameProducer.setGlFinishRequired(enable);
    }

    public void attachMetadata(final DumpCallback dumpCallback) {
        // Does nothing unless a session is bound and a callback is given. After that, the callback
        // is called even when the media info is null.
        if (inputSource != null && dumpCallback != null) {
            MediaInfo mediaInfo = inputSource.getMediaInfo();
            if (mediaInfo != null && this.previewSize != null) {
                // Camera data is used by default; AR data, when present, replaces it.
                JSONObject dumpData = mediaInfo.camera != null && mediaInfo.camera.data != null
                        ? mediaInfo.camera.data : null;
                if (mediaInfo.arCore != null && mediaInfo.arCore.data != null) {
                    dumpData = mediaInfo.arCore.data;
                }

                if (dumpData != null) {
                    try {
                        // Adds the current scale and the scaled size, for example 0.5 and
                        // "540x960". A failure while writing the JSON is printed, and the dump
                        // still goes ahead.
                        dumpData.put("CurrentPreviewScale", this.previewSizeScale);
                        dumpData.put("CurrentTextureSize", this.previewSize.width + "x" + this.previewSize.height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            dumpCallback.dump(mediaInfo);
        }
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onPreviewResumed() {
    }

    @Override
    public void onPreviewPaused() {

    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void beforeSwitchCamera() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "beforeSwitchCamera,reset mSkipFirstFrameDetect to true");
        }
        // With resetFrameDetect off, this only logs.
        if (resetFrameDetect) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void onPreviewReleased() {

    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldValue, @NonNull AspectRatioOption newValue) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "beforeAspectRatioChanged,reset mSkipFirstFrameDetect to true");
        }
        if (resetFrameDetect) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void afterCaptureFrame() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "afterCaptureFrame,reset mSkipFirstFrameDetect to false");
        }
        if (resetFrameDetect) {
            skipFirstFrameDetect = false;
        }
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption oldValue) {

    }

    @Override
    public void onPreviewError(String msg) {
    }

    @Override
    public void onPreviewMessage(String msg) {
    }

    @Override
    public void afterTakePicture(@NonNull MTCamera camera) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "afterTakePicture,reset mSkipFirstFrameDetect to false");
        }
        if (resetFrameDetect) {
            skipFirstFrameDetect = false;
        }

    }

    /**
     * This no-argument close handler sets the flag; the overload that takes a camera does nothing.
     */
    @Override
    public void onCameraClosed() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "onCameraClosed,reset mSkipFirstFrameDetect to true");
        }
        if (resetFrameDetect) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void onCameraConfigured(@NonNull MTCamera camera, PictureInfo pictureInfo) {

    }

    @Override
    public void onCameraOpened(@NonNull MTCamera camera) {

    }

    @Override
    public void onCameraDetached(@NonNull MTCamera camera) {

    }

    @Override
    public void onCameraClosed(@NonNull MTCamera camera) {
    }

    @Override
    public void onCameraReleased(@NonNull MTCamera camera) {
    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onPreviewAttached() {
    }

    @Override
    public void onZoomStart(int scale) {
    }

    /**
     * The capturer calls back into the pipeline through this host. It is a field initializer, so
     * it exists before the constructor passes it to CameraCapturer.
     */
    public CameraCapturer.CaptureHost captureCallback = new CameraCapturer.CaptureHost() {
        @Override
        public boolean isRenderReady() {
            return CameraHubPipeline.this.isRunning();
        }

        @Override
        public void setCaptureState(boolean isCapturing) {
            // Dispatches a session start whether isCapturing is true or false, then pauses or
            // resumes the engine flag to match.
            dispatchSessionStart();
            setCapturePaused(isCapturing);
        }

        @Override
        public int getCaptureDegree() {
            // Returns the raw device orientation, not the rotated value sent to the render stage.
            return orientation;
        }

        @Override
        public void onFrameDone() {
            // Signals the end of a captured frame to every SessionListener observer.
            dispatchSessionStop();
        }

        @Override
        public PreviewSize getPreviewSize() {
            // Returns the unscaled texture size only when it differs from the current previewSize;
            // otherwise it returns null. For example, texture 1080x1920 at scale 0.5 gives
            // previewSize 540x960, so 1080x1920 is returned; at scale 1 after updatePreviewSize,
            // the sizes match and null is returned.
            PreviewSize size = getTextureSize();
            CameraSize result = CameraHubPipeline.this.getPreviewSize();
            if (size != null) {
                int width = (int) (size.width * (1.0f));
                int height = (int) (size.height * (1.0f));
                if (result == null || result.width != width || result.height != height) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(getLogTag(), "getCapture surface texture size: "
                                + width + "x" + height);
                    }
                    return new PreviewSize(width, height);
                }
            }
            return null;
        }

        @Override
        public void startCapture(DrawListener onlyCaptureListener, DrawListener bothListener, int pictureSize, CameraSize renderSize, boolean textureTypeSurface) {
            // The renderer draws the capture first, then the consumer is told to wait for it.
            renderer.drawFrame(onlyCaptureListener, bothListener, pictureSize, renderSize, textureTypeSurface);
            cameraConsumer.setWaitingCapture(true);
        }

    };

    /**
     * Every event is logged. The session is released on codes 16 and 18, and the event is
     * forwarded to errorListener. Each code is reported to CameraReporter only once per notifier.
     * For example, code 18 arriving twice is forwarded twice but reported once.
     */
    public class ErrorNotifier implements EventCallback {

        public final Set<Integer> errorCodes = new HashSet<>();

        @Override
        public void onEvent(int code, String msg) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(getLogTag(), "MTErrorNotifierProxy notifyError code:" + code);
            }
            // 16、18 时释放输入源
            if (code == 16 || code == 18) {
                releaseSession();
            }
            if (errorListener != null) {
                errorListener.onEvent(code, msg);
            }
            // errorCodes only grows, so the one-report-per-code rule lasts for the notifier's
            // whole life.
            if (errorCodes.contains(code)) {
                return;
            }
            errorCodes.add(code);
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportEglError(code);
            }
        }

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public RenderPenetrateHelper getRenderStage() {
        // Created lazily with the renderer bound at that moment, which may still be null.
        // bindSession later updates it through setEngine.
        if (renderPenetrateHelper == null) {
            renderPenetrateHelper = new RenderPenetrateHelper(renderer, frameProducer, cameraConsumer);
        }
        return renderPenetrateHelper;
    }
}
