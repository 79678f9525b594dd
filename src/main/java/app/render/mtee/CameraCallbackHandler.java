/*
 * Bridges camera session, preview, frame, layout and AI detection callbacks to one MteeRender,
 * turning the relevant events into engine calls and leaving the rest empty. Session events drive
 * engine state. Create and destroy keep a counter that adds and removes an engine listener. Event
 * begin and end toggle active state with auto restore or store, and resume and pause register or
 * unregister the gyroscope. Each metadata frame is copied, with the last crop rect from
 * onRectsChanged, into one reused FrameData before it is pushed to the engine. The inner
 * EngineBinding exposes the engine's texture rendering as a render stage named after the engine's
 * log tag.
 */
package app.render.mtee;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;

import app.camera.dispatch.CameraSession;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.PreviewParams;
import app.camera.strategy.CameraStrategy;
import app.input.source.InputSource;
import app.sdk.camera.kit.core.effect.engine.frame.FrameData;
import ai.detect.AiEnableListener;
import ai.detect.AiFrameCallback;
import ai.detect.AiResultHandler;
import ai.detect.DetectParams;
import graph.nodes.EventListenerNode;
import graph.nodes.NodeServer;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.FrameState;
import media.camera.listener.CameraParamListener;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.LayoutListener;
import media.camera.listener.LifecycleEventListener;
import media.camera.listener.MetadataListener;
import media.camera.listener.NameListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.ResourceMapListener;
import media.camera.listener.ZoomListener;
import media.egl.queue.EngineListener;
import app.gl.config.EglFactory;
import render.consumer.RendererManager.RenderStage;
import strategy.mtee.AbstractStrategy;

import java.util.Map;

public class CameraCallbackHandler implements MetadataListener, ZoomListener, CameraSetupListener, RectChangeListener,
     LifecycleEventListener, LayoutListener, ResourceMapListener, NameListener, EventListenerNode, AiEnableListener,
    CameraParamListener, AiFrameCallback, AiResultHandler  {

    /**
     * Target of every forwarded callback; cameraListener and EngineBinding reach it through this
     * handler.
     */
    public final MteeRender engine;

    /**
     * Count of sessions created and not yet destroyed, kept by onSessionCreate and
     * onSessionDestroy to decide when cameraListener is added and removed.
     */
    public int refCount;

    /**
     * Single holder refilled on every onMetadataReceived, so the engine receives the same instance
     * each frame.
     */
    public FrameData frameData = new FrameData();
    /**
     * Last normal-position rect from onRectsChanged; it stays null until the first rect change,
     * and frames before that keep their region as reset() left it.
     */
    public Rect cropRegion;

    public AbstractStrategy effectConfig;

    public final EngineBinding binding = new EngineBinding();

    /**
     * Listener added for the first session: a surface change starts the engine, a release releases
     * it, and engine start needs nothing here.
     */
    public EngineListener cameraListener = new EngineListener() {
        @Override
        public void onSurfaceChanged(EglFactory event) {
            engine.onStart();
        }

        @Override
        public void onEngineStart() {
            // do nothing
        }

        @Override
        public void onRelease() {
            engine.onRelease();
        }
    };

    public CameraCallbackHandler(MteeRender engine) {
        this.engine = engine;
        // build the effect strategy from the global camera strategy
        AbstractStrategy.Builder effectConfigBuilder = new AbstractStrategy.Builder();
        effectConfigBuilder.setEnabled(CameraStrategy.getInstance().isEnabled());
        effectConfigBuilder.setConfig(CameraStrategy.getInstance().getConfig());
        // Built once at construction from what CameraStrategy returns at that moment;
        // getEffectConfig hands out this same object.
        effectConfig = effectConfigBuilder.build();
    }

    public String getSessionId() {
        // The engine's log tag serves as the id, and EngineBinding uses it for both its name and
        // its log tag.
        return engine.getLogTag();
    }

    @Override
    public void onResourceMapLoaded(InputSource state, Map<String, InputSource> map) {
        // Only the attached source is passed on; the map of all sources is not used.
        engine.onInputAttached(state);
    }

    @Override
    public void onResourceLoaded(InputSource state) {
        engine.updateSourceType(state);
    }

    @Override
    public void onSessionStart(CameraSession process) {
    }

    @Override
    public void onEventEnd(String name, int reason) {
        // The reason code goes to autoStore after deactivation; onEventBegin mirrors this by
        // activating and then auto restoring.
        engine.setActive(false);
        engine.autoStore(reason);
    }

    @Override
    public void onParamChanged(@NonNull PreviewParams previousParams, @NonNull PreviewParams currentParams) {
    }

    @Override
    public void onEventBegin(String name, int reason) {
        engine.setActive(true);
        engine.autoRestore(reason);

    }

    @Override
    public void setServer(NodeServer server) {

    }

    @Override
    public void onSessionViewCreated(CameraSession process, Bundle extra) {
    }

    @Override
    public void onLayoutCreated(MTCameraLayout layout) {
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    @Override
    public void onRectsChanged(RectF proportion,  boolean changedProportion, Rect normalPosition,
                               boolean changedNormalPosition, Rect fullPosition) {
        // The engine gets both rects, but only the normal position is kept for cropping later
        // frames.
        engine.updateViewBounds(normalPosition, fullPosition);
        this.cropRegion = normalPosition;
    }

    @Override
    public void onEnabledChanged(boolean enable) {
        engine.onGpuDetectSupported(enable);
    }

    @Override
    public void onSessionCreate(CameraSession process, Bundle extra) {
        // only the first session registers the engine listener
        if (++refCount < 2) {
            // With the pre-increment, the first create takes refCount from 0 to 1 and passes the
            // test; a second create reaches 2 and adds nothing.
            engine.addEngineListener(cameraListener);
        }
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onPreviewResumed() {

    }

    @Override
    public void onZoomChanged(int newZoom) {

    }

    @Override
    public void onLegacyEventA() {

    }

    @Override
    public void onPreviewReady() {
        engine.onPreviewStart();
    }

    @Override
    public void onPreviewError(String errorMsg) {

    }

    @Override
    public void onSessionResume(CameraSession process) {
        // Gyroscope input follows the session's resume, and onSessionPause unregisters it.
        engine.registerGyroscope();
    }

    @Override
    public void onPreviewPaused() {

    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig config) {

    }

    @Override
    public void onNameChanged(@Nullable String oldName) {

    }

    @Override
    public void onPreviewMessage(String message) {

    }

    @Override
    public void onLegacyEventB() {

    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onReset() {
        engine.reset();
    }

    @Override
    public void onPreviewBound() {
        engine.onBind();
    }

    @Override
    public void onPreviewRestarted() {

    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldSize, @NonNull AspectRatioOption newSize) {

    }

    @Override
    public void onMetadataReceived(FrameState state) {
        // Image data is reset before the null check, so a state without a buffer still clears the
        // previous image but leaves frameData and the engine's frame data untouched.
        engine.resetImageData();
        ByteFrame frame = state.buffer;
        if (frame == null) {
            return;
        }

        if (frame != null && frame.data != null && frame.width > 0 && frame.height > 0) {
            // The gray frame is pushed only with data and positive dimensions; the width is passed
            // both as the width and ahead of rowStride.
            engine.pushGrayFrame(frame.data, frame.flipped, frame.width, frame.height,
                frame.width, frame.rowStride);
        }

        // Because the holder is reused, it is reset and then refilled from the buffer, image info,
        // format, orientation, timing and preview size; fields not set here keep whatever reset()
        // leaves.
        frameData.reset();
        frameData.data = frame.data;
        frameData.frame.copyFrom(frame);
        frameData.buffer = state.info.buffer;

        frameData.image.copyFrom(state.info);
        frameData.width = state.info.width;
        frameData.height = state.info.height;
        frameData.rowStride = state.info.rowStride;
        frameData.pixelFormat = state.format;
        frameData.rotation = state.orientation;

        frameData.timestamp = state.timestamp;
        frameData.ready = state.ready;

        frameData.aspectRatio = state.params.filter;
        // pending is the inverse of params.flipped, so flipped params yield false.
        frameData.pending = !state.params.flipped;

        frameData.previewWidth = state.width;
        frameData.previewHeight = state.height;
        frameData.flipped = state.flipped;

        if (cropRegion != null) {
            frameData.region.set(cropRegion);
        }

        engine.updateFrameData(frameData);
    }

    @Override
    public void onFirstFrameAvailable() {
        engine.onFirstFrameAvailable();
    }

    @Override
    public void onNameAdded(String title) {
        engine.resumeMusicTask();
    }

    @Override
    public void onNameRemoved(String title) {
        engine.pauseMusicTask();
    }

    @Override
    public void onSessionDestroy(CameraSession process) {
        // the last session unregisters the engine listener
        if (--refCount < 1) {
            // With the pre-decrement, the destroy that takes refCount from 1 to 0 removes the
            // listener, yet engine.stop() runs on every destroy regardless of the count.
            engine.removeEngineListener(cameraListener);
        }
        engine.stop();
    }

    @Override
    public void onSessionStop(CameraSession process) {
    }

    @Override
    public void onSessionPause(CameraSession process) {
        engine.unregisterGyroscope();
    }

    @Override
    public void onFrameResult(MTAiEngineResult ai, DetectParams result) {
        // Both AI callbacks forward only the detection params; the engine result object is not
        // used.
        engine.setDetectParams(result);
    }

    @Override
    public void onDetectResult(MTAiEngineResult result, DetectParams params) {
        engine.setDetectParams(params);
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption size) {

    }

    @Override
    public void onPreviewReleased() {

    }

    @Override
    public void onPreviewAttached() {

    }

    @Override
    public void onSessionSaveState(CameraSession process, Bundle extra) {
    }

    public AbstractStrategy getEffectConfig() {
        return effectConfig;
    }

    public EngineBinding getBinding() {
        return binding;
    }

    @Override
    public void onZoomStart(int oldZoom) {
        if (engine != null) {
            // The old zoom value is passed to setRotation unchanged.
            engine.setRotation(oldZoom);
        }
    }


    /**
     * Render stage adapter: process passes the input and output textures, size, and index and
     * count to engine.renderToTexture and returns its result, and isEnabled reports true
     * unconditionally.
     */
    public class EngineBinding implements RenderStage {
        @Override
        public int process(int textureId, int outputTexture, int width, int height, int index, int count) {
            return engine.renderToTexture(textureId, outputTexture, width, height, index, count);
        }

        @Override
        public String getName() {
            return CameraCallbackHandler.this.getSessionId();
        }

        @Override
        public String getLogTag() {
            return CameraCallbackHandler.this.getSessionId();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }
}
