/*
 * Forms the shared base for camera video recorders: it gathers camera state from setup, layout,
 * rect, bounds and zoom callbacks and turns a model-load event into the start of a recording. A
 * subclass supplies isRecordable, getCameraParams, stopRecordInternal and onStartRecord; the base
 * calls onStartRecord when a loaded ImageState matches pendingTask while recording is set, and
 * calls stopRecordInternal from finishRecording. The recording flag is guarded by lock, so
 * clearing it on pause or finish and checking it on model load cannot interleave. Servers passed
 * to setServer are kept for getFilters until release drops them.
 */
package app.camera.encode;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.dispatch.CameraSession;
import graph.nodes.NodeServer;
import media.camera.listener.BoundsListener;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.LayoutListener;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.ModelListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.ZoomListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import app.dump.MediaInfo;
import g.p.g.p.t.buffer.state.ImageState;
import app.render.input.CameraHubPipeline;
import render.util.TimeUtil;

import java.util.ArrayList;

public abstract class VideoRecorder implements CameraSetupListener,
    LifecycleEventHandler, ZoomListener, RectChangeListener,
    LayoutListener, BoundsListener, ModelListener {

    /**
     * Guards the recording flag across onModelLoaded and clearRecordingFlag.
     */
    public final Object lock = new Object();

    public NodeServer currentListener;
    public MTCamera camera;
    public CameraConfig cameraController;
    public MTCameraLayout cameraLayout;
    public RectF previewRect;

    /**
     * Bound to the main Looper, so posted runnables run on the main thread whichever thread posts
     * them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every server passed to setServer, duplicates included; currentListener holds the latest one.
     */
    public ArrayList<NodeServer> listeners = new ArrayList<>();

    public long startTimeMs;
    /**
     * While true, the next onModelLoaded may start a recording; any model load, pause or finish
     * clears it.
     */
    public volatile boolean recording;

    /**
     * The ImageState a pending start waits for; onPreviewResumed clears it.
     */
    public volatile ImageState pendingTask;
    /**
     * Track handed to onStartRecord when the pending start fires.
     */
    public TrackInfo startInfo;

    public AudioProcessor audioProcessor;
    public CameraSize cameraInfo;
    public int rotation;
    public volatile CameraHubPipeline effectHandler;

    @Override
    public void onViewCreated(CameraSession controller, Bundle bundle) {
    }

    @Override
    public void onStart(CameraSession controller) {
    }

    @Override
    public void onResume(CameraSession controller) {
    }

    @Override
    public void onStop(CameraSession controller) {
    }

    @Override
    public void onDestroy(CameraSession controller) {
    }

    /**
     * Joins each attached server's observer list in attachment order; a server attached twice
     * contributes twice.
     */
    public ArrayList<CameraFeature> getFilters() {
        ArrayList<CameraFeature> list = new ArrayList<>();
        for (NodeServer listener : this.listeners) {
            list.addAll(listener.getObserverList());
        }

        return list;
    }

    //START: LifecycleEventHandler::::::::::::::::::::
    @Override
    public void onPause(CameraSession controller) {
        // Cleared first so a pending model-load start cannot fire after the pause.
        this.clearRecordingFlag();
        if (this.isRecordable()) {
            // Appends a marker to VideoMonitorReporter.stopErrorSteps; finishRecording appends its
            // own right after, so a pause-triggered stop records both.
            VideoMonitorReporter.stopErrorSteps.add("8");
            this.finishRecording();
        }

    }

    public abstract boolean isRecordable();
    //END: LifecycleEventHandler::::::::::::::::::::


    //CameraSetupListener
    @Override
    public void onPreviewPaused() {
    }

    @Override
    public void onPreviewReleased() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onPreviewAttached() {
    }

    @Override
    public void onPreviewResumed() {
        // Dropping the pending task means a model load after resume no longer matches.
        this.pendingTask = null;
        // Read once into a local so the null check and the call use the same value of the volatile
        // field.
        CameraHubPipeline pipeline = this.effectHandler;
        if (pipeline != null) {
            pipeline.setRenderListener(null);
        }

    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption size) {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption from, @NonNull AspectRatioOption to) {
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onPreviewError(String error) {
    }

    //LayoutListener
    @Override
    public void onLayoutCreated(MTCameraLayout layout) {
        this.cameraLayout = layout;
    }

    //RectChangeListener
    @Override
    public void onRectsChanged(RectF previewRect, boolean fillRatio, Rect exclusion,
        boolean foregroundVisible, Rect maskRect) {
        this.previewRect = previewRect;
    }

    //ZoomListener
    @Override
    public void onZoomStart(int i) {
    }
    @Override
    public void onZoomChanged(int i) {        //empty
    }
    @Override
    public void onFirstFrameAvailable() {        //empty
    }
    @Override
    public void onBoundsChanged(CameraSize cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * Logs the time since startTimeMs through TimeUtil before handing off to the subclass.
     */
    public final void startRecordWithTiming(VideoRecorder.TrackInfo trackInfo) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTVideoRecorder", "on start record cost time:" + TimeUtil
                .formatCost(TimeUtil.nowMs() - this.startTimeMs));
        }

        this.onStartRecord(trackInfo);
    }

    //ModelListener
    @Override
    public void onModelLoaded(ImageState imageState) {
        // Holding lock makes the check and the clear atomic against clearRecordingFlag.
        synchronized(this.lock) {
            if (this.recording) {
                // Starts only when this load matches the pending task; the flag is cleared either
                // way, so a non-matching load also cancels the pending start.
                if (this.pendingTask != null && this.pendingTask.isSameAs(imageState)) {
                    VideoRecorder.TrackInfo trackInfo = this.startInfo;
                    this.startRecordWithTiming(trackInfo);
                }

                this.recording = false;
            }

        }
    }

    public final void finishRecording() {
        VideoMonitorReporter.stopErrorSteps.add("7");
        // The flag is cleared before stopping so a model load arriving during the stop cannot
        // start a new recording.
        this.clearRecordingFlag();
        this.stopRecordInternal();
    }

    public final void clearRecordingFlag() {
        synchronized(this.lock) {
            if (this.recording) {
                this.recording = false;
            }

        }
    }

    public void postToMain(Runnable runnable) {
        this.handler.post(runnable);
    }

    public void postDelayedToMain(Runnable runnable, int delayMs) {
        this.handler.postDelayed(runnable, (long)delayMs);
    }

    public void removeFromMain(Runnable runnable) {
        this.handler.removeCallbacks(runnable);
    }

    public NodeServer getListener() {
        return this.currentListener;
    }

    public abstract MediaInfo getCameraParams();

    public abstract void stopRecordInternal();

    public abstract void onStartRecord(TrackInfo trackInfo);

    /**
     * Appended without a duplicate check, and it also becomes currentListener.
     */
    @Override
    public void setServer(NodeServer server) {
        this.currentListener = server;
        this.listeners.add(server);
    }

    /** Drops the servers the recorder was attached to. */
    public void release() {
        // After this getFilters returns an empty list and getListener returns null.
        this.listeners.clear();
        this.currentListener = null;
    }

    public void setAudioProcessor(AudioProcessor audioProcessor) {
        this.audioProcessor = audioProcessor;
    }

    /**
     * Leaves onStarted and onError from RecordCallback to subclasses and adds failure, stop and
     * finish notifications.
     */
    public abstract static class AbstractRecordCallback implements VideoRecorder.RecordCallback {
        public AbstractRecordCallback() {
        }

        @Override
        public abstract void onTimeUpdate(long time);

        public abstract void onFailed(String errorCode, String errorMessage, @Nullable Exception exception, String detail);

        public abstract void onStopped(long time);

        public abstract void onFinished(String path, String tag, String extra);
    }

    /** Where a recording goes: the output path, and the crop rect used while not enabled. */
    public static class TrackInfo {
        public String path;
        public boolean enabled;
        public Rect rect;

        /**
         * Stores the references as given; rect is not copied.
         */
        public TrackInfo(String path, boolean enabled, Rect rect) {
            this.path = path;
            this.enabled = enabled;
            this.rect = rect;
        }

        public String getPath(){
            return path;
        }

        public boolean isEnabled(){
            return enabled;
        }

        public Rect getRect() {
            return rect;
        }
    }

    public interface RecordCallback {
        void onTimeUpdate(long time);

        void onStarted(VideoFile info);

        void onError(String error);
    }

    /**
     * T is the concrete builder type so setters can return it for chaining; the cast to T is
     * unchecked.
     */
    public abstract static class Builder<T extends Builder> {
        public Builder() {
        }

        public T setCallback(VideoRecorder.AbstractRecordCallback abstractRecordCallback) {
            this.abstractCallback = abstractRecordCallback;
            return (T) this;
        }

        public T setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return (T) this;
        }

        public abstract VideoRecorder build();

        public RecordCallback callback;
        /**
         * autoStart defaults to true and forced to false; callback and forced have no setter here
         * and are assigned directly.
         */
        public boolean autoStart = true;
        public AbstractRecordCallback abstractCallback;
        public boolean forced = false;
    }
}
