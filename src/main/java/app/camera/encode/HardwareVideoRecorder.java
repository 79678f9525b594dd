/*
 * Records camera video through an MTEncoder obtained from an EncodeTextureOutputReceiver, feeding
 * it rendered frames from a pipeline render listener and PCM samples from the audio processor.
 * onCreate builds the receiver and configures the encoder's audio settings and callbacks.
 * onStartRecord applies strategy overrides and starts encoding, and stopRecordInternal ends it,
 * deferring the stop until the first video frame exists. The shared recordState is 0 when idle, 2
 * once started and 3 once a stop is requested, and the encoder's onStopped callback resets it
 * through onRecordFinish or onRecordError. Encoder release is postponed through pendingDestroy
 * while a recording is active, and listener results are posted to the main thread.
 */
package app.camera.encode;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.dispatch.CameraSession;
import app.camera.encode.render.EncodeTextureOutputReceiver;
import app.camera.encode.render.HardwareCodecSupport;
import app.camera.encode.render.MTEncoder;
import camera.params.CameraConfig;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import app.dump.MediaInfo;
import app.dump.VideoInfo;
import app.render.input.CameraHubPipeline;
import app.camera.util2.CameraLog;
import camera.strategy.base.CameraStrategy;
import graph.nodes.NodeServer;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.camera.listener.IndexListener;
import media.camera.listener.NameListener;
import media.camera.listener.UrlListener;
import render.consumer.RendererManager;
import render.engine.Frame;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 视频录制类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HardwareVideoRecorder extends VideoRecorder implements AudioProcessor.AudioRecordListener, IndexListener, UrlListener {
    /**
     * Recording state shared across threads: onStartRecord sets 2, stopEncoder sets 3, and the
     * finish and error paths set 0. stopRecordInternal also treats 1 as in progress, and
     * isRecordable is true for any non-zero value.
     */
    public final AtomicInteger recordState = new AtomicInteger(0);
    /**
     * Taken from encodeReceiver in onCreate and nulled by destroyEncoder; onAudioData copies it to
     * a local before use.
     */
    public MTEncoder encoder;
    /**
     * Passed to camera.setFocusMode by applyCameraFilter after each recording ends, and applied
     * only when non-null.
     */
    public String filterName;

    /**
     * Created once by initEncoder; it supplies the encoder and receives frame buffers from
     * frameListener.
     */
    public EncodeTextureOutputReceiver encodeReceiver;
    /**
     * Set when the encoder reports its file available and cleared when a recording finishes or
     * fails; stopRecordInternal stops at once only while it is true.
     */
    public boolean firstFrameAvailable;
    /**
     * Remembers a stop that arrived before the first frame, so that it is acted on once, by
     * whichever of onFirstVideoFrameAvailable or stopRunnable runs first.
     */
    public boolean pendingStop;
    /**
     * Set by onDestroy during a recording so the encoder is released after the stop, finish or
     * error instead of in the middle of recording.
     */
    public boolean pendingDestroy;
    /**
     * True only when the builder forces it and HardwareCodecSupport reports support; onCreate may
     * still override it from CameraStrategy.
     */
    public boolean hardwareEnabled = false;
    public RecordCallback progressListener;

    public AbstractRecordCallback eventCallback;


    /**
     * Attached to the first CameraHubPipeline's render consumer in initEncoder, and removed from
     * every pipeline in onDestroy.
     */
    public TextureFrameListener frameListener = new TextureFrameListener();

    public int orientation = 1;

    public VideoFile videoFile = new VideoFile();

    /**
     * Normalized crop that defaults to the full frame, from (0,0) to (1,1).
     */
    public RectF cropRect = new RectF(0, 0, 1, 1);

    /**
     * Compared with each render stage's previous id to decide whether that stage's output is
     * forwarded to the encoder.
     */
    public int textureId;

    /**
     * Handed to the receiver as its fence-in-shared-context flag only when initEncoder first
     * creates it; setPaused afterwards changes just this field.
     */
    public volatile boolean paused;

    /**
     * Copied from builder.autoStart; when true, onCreate preloads the codecs.
     */
    public boolean realtime;
    /**
     * Collects monitoring data: the constructor sets the video type, the callbacks record preview
     * size and camera type, and the finish, error and init paths record the result.
     */
    public VideoMonitorReporter statistics = new VideoMonitorReporter();

    /**
     * VideoRecorder Builder 用来构造 VideoRecorder
     */
    public static class Builder extends VideoRecorder.Builder<Builder> {
        @Override
        public VideoRecorder build() {
            return new HardwareVideoRecorder(this);
        }
    }

    /**
     * Set by onUrlFailed and passed along with every step report and failure report sent to the
     * event callback.
     */
    public String videoDir;

    /**
     * 构建方法
     *
     * @param builder
     */
    public HardwareVideoRecorder(Builder builder) {
        super();
        progressListener = builder.callback;
        eventCallback = builder.abstractCallback;
        realtime = builder.autoStart;
        // Hardware mode needs both the builder's forced flag and codec support, and the result
        // also selects the video type reported in statistics.
        hardwareEnabled = builder.forced && HardwareCodecSupport.isSupported();
        statistics.setVideoType(hardwareEnabled ? VideoMonitorReporter.hevcMime : VideoMonitorReporter.mp4Format);
    }

    /**
     * Fallback for a stop that arrived before the first frame, posted 300 ms later by
     * stopRecordInternal. It acts only if the stop is still pending and the state is not idle.
     * onFirstVideoFrameAvailable removes it when the frame arrives first.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // isRecordable is false once the recording has already finished or failed, so a late
            // run does nothing.
            if (isRecordable()) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("MTVideoRecorderHardware", "stop record error: FirstFrameAvailable:" + firstFrameAvailable + " State:" + recordState.get() + " PendingStop:" + pendingStop);
                }
                // Clearing pendingStop afterwards keeps onFirstVideoFrameAvailable from finishing
                // the same recording a second time.
                if (pendingStop) {
                    // The markers in stopErrorSteps trace which stop path ran; "6" is this 300 ms
                    // fallback.
                    VideoMonitorReporter.stopErrorSteps.add("6");
                    stopEncoder();
                    pendingStop = false;
                }
            }
        }
    };

    /**
     * Receives times already divided by 1000 in onProgress. Each update reaches the progress
     * listener as onTimeUpdate, and the event callback as onTimeUpdate followed by onStopped with
     * the maximum.
     */
    public void notifyProgress(final long current, final long max) {
        if (progressListener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    progressListener.onTimeUpdate(current);
                }
            });
        }
        if (eventCallback != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    eventCallback.onTimeUpdate(current);
                    eventCallback.onStopped(max);
                }
            });
        }
    }

    @Override
    public void onLayoutCreated(MTCameraLayout mtCameraLayout) {
        super.onLayoutCreated(mtCameraLayout);
        // Kept so onStartRecord can pass the layout to encoder.start.
        this.cameraLayout = mtCameraLayout;
    }

    /**
     * Maps the encoder's step code to a name on the main thread, for example 6 becomes
     * ENCODER_START. Codes outside 1 to 7 leave the name null, and it is still passed to
     * onFinished together with videoDir.
     */
    public synchronized void reportEncoderStep(final int step, final String msg) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                String stepName = null;
                switch (step) {
                    case 1:
                        stepName = "CREATE_VIDEO_ENCODER";
                        break;
                    case 2:
                        stepName = "CONFIGURE_VIDEO_CODEC";
                        break;
                    case 3:
                        stepName = "CREATE_AUDIO_ENCODER";
                        break;
                    case 4:
                        stepName = "CONFIGURE_AUDIO_CODEC";
                        break;
                    case 5:
                        stepName = "CREATE_MEDIA_MUXER";
                        break;
                    case 6:
                        stepName = "ENCODER_START";
                        break;
                    case 7:
                        stepName = "STOP";
                        break;
                }
                if (eventCallback != null) {
                    eventCallback.onFinished(stepName, msg, videoDir);
                }
            }
        });
    }

    /**
     * @param trackInfo 录制目标信息
     */
    @Override
    public void onStartRecord(TrackInfo trackInfo) {
        // Holding the recorder's monitor keeps a start from interleaving with stopRecordInternal
        // or onRecordError.
        synchronized (this) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTVideoRecorderHardware", "startRecord call");
            }
            // Starts only when onCreate produced both the encoder and the receiver and the state
            // is idle; otherwise the call is ignored without a log.
            if (encoder != null && encodeReceiver != null && recordState.get() == 0) {
                // A null camera is accepted; a present camera must be open.
                if (camera == null || camera.isCameraOpened()) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTVideoRecorderHardware", "startRecord() called with: videoDir = [" + trackInfo.getPath() + "]");
                    }
                    // Each strategy value overrides the receiver's setting only when non-null, so
                    // earlier settings stay otherwise.
                    Boolean async = CameraStrategy.getInstance().getAsyncEnabled();
                    if (async != null) {
                        encodeReceiver.setAsyncEnabled(async);
                    }
                    Boolean fence = CameraStrategy.getInstance().getFenceEnabled();
                    if (fence != null) {
                        encodeReceiver.setFenceEnabled(fence);
                    }
                    Long max = CameraStrategy.getInstance().getMaxPendingCount();
                    if (max != null) {
                        encodeReceiver.setMaxPendingCount(max);
                    }
                    // Every active CameraHubPipeline is passed to the receiver as render config,
                    // in list order.
                    ArrayList<CameraFeature> features = getFilters();
                    for (int i = 0, size = features.size(); i < size; i++) {
                        if (features.get(i) instanceof CameraHubPipeline) {
                            CameraHubPipeline pipeline = (CameraHubPipeline) features.get(i);
                            if (pipeline.getFlowController().isActive()) {
                                encodeReceiver.setRenderConfig(pipeline);
                            }
                        }
                    }

                    // The track's rect is used as the crop only when trackInfo.isEnabled() is
                    // false; otherwise the encoder gets null.
                    Rect cropRect = trackInfo.isEnabled() ? null : trackInfo.getRect();
                    // State 2 is set before encoder.start so that a stop issued during the start
                    // sees a recording in progress.
                    recordState.set(2);
                    videoFile.path = trackInfo.getPath();
                    encoder.start(trackInfo.getPath(),
                            cameraLayout,
                            cameraInfo,
                            cropRect);
                } else {
                    CameraLog.logVerbose("MTVideoRecorderHardware", "startRecord() called but camera isPreviewing false ");
                }
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        orientation = index;
    }

    @Override
    public void onUrlLoaded(String url) {
    }

    @Override
    public void onUrlFailed(String url) {
        this.videoDir = url;
    }

    public void onRotationChanged(int rotation) {
        this.rotation = rotation;
    }

    public void removeOnRotationListener() {
    }

    public void addIndexListener() {
    }

    public void removeIndexListener() {
    }

    @Override
    public void onSizeChanged(@NonNull PreviewSize previewSize) {
    }

    @Override
    public void onPositionChanged(@NonNull PictureSize pictureSize) {
    }

    public class TextureFrameListener implements RendererManager.RenderListener {
        @Override
        public void onStageStart(final Frame frame, final int previousId, RendererManager.RenderStage stage, final int frameBuffer1, final int width, final int height) {
            // A stage counts as the encoder's source when its previous id equals textureId;
            // preview size is recorded for every stage either way.
            final boolean isFrameBufferType = textureId == previousId;
            statistics.setPreviewSize(width, height);
            if (isFrameBufferType) {
                if (encodeReceiver != null) {
                    // The stage's frame buffer is rendered into the receiver at the stage's width
                    // and height.
                    encodeReceiver.renderToFrameBuffer(frame, frameBuffer1, width, height);
                }
            }
        }

        @Override
        public void onRenderFinished(Frame frame, int orientation, int width, int height) {

        }
    }

    @Override
    public void onDestroy(@NonNull CameraSession renderController) {

        // While recording, the release waits for stopEncoder, onRecordFinish or onRecordError to
        // see pendingDestroy; otherwise the encoder is released right away.
        if (isRecordable()) {
            pendingDestroy = true;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTVideoRecorderHardware", "MTEncoder onDestroy set PendingDestroy");
            }
        } else {
            destroyEncoder();
        }
        // Detaches frameListener from every pipeline so no further frames reach the receiver.
        if (encodeReceiver != null) {
            ArrayList<CameraFeature> list = getFilters();
            for (int i = 0, size = list.size(); i < size; i++) {
                if (list.get(i) instanceof CameraHubPipeline) {
                    CameraHubPipeline fg = (CameraHubPipeline) list.get(i);
                    fg.getRenderStage().consumer.removeEffect(frameListener);
                }
            }
        }
    }

    @Override
    public void onStop(@NonNull CameraSession renderController) {
        // Only audio capture pauses here; the encoder is not touched.
        if (audioProcessor != null) {
            audioProcessor.pauseRecord();
        }

    }

    /**
     * Releases the encoder and drops the reference; once the field is null, further calls do
     * nothing.
     */
    @MainThread
    public final void destroyEncoder() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    @MainThread
    public final void applyCameraFilter() {
        // Runs on the main thread after each recording ends, and only when the camera accepts
        // parameter changes.
        if (camera != null && camera.isParameterSettable()) {
            if (filterName != null) {
                camera.setFocusMode(filterName);
            }
        }
    }


    /**
     * Moves to state 3 before asking the encoder to stop. A RuntimeException from requestStop is
     * printed and not rethrown, so the pending destroy below still runs. The final state change
     * arrives later through the encoder's onStopped callback.
     */
    public final void stopEncoder() {
        recordState.set(3);
        if (encoder != null) {
            try {
                VideoMonitorReporter.stopErrorSteps.add("2");
                encoder.requestStop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (pendingDestroy) {
            destroyEncoder();
            pendingDestroy = false;
        }
    }

    /***************回调*********************/

    @Override
    public void onAudioData(byte[] sampleBuffer, int readBytes, int timestamp) {
        // The local copy keeps a concurrent destroyEncoder from nulling the field between the
        // check and the write.
        MTEncoder encoder = this.encoder;
        if (encoder != null) {
            encoder.writeAudioData(sampleBuffer, readBytes, timestamp);
        }
    }


    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordError() {
        // The encoder keeps its audio track; a recording goes on without further samples.
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("MTVideoRecorderHardware", "audio record error");
        }
    }

    @Override
    public void stopRecordInternal() {
        synchronized (this) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTVideoRecorderHardware", "stopRecord call");
            }
            // Without an encoder the stop request is dropped.
            if ((encoder) != null) {
                // An immediate stop needs both a delivered first frame and state 2. A recording
                // already in state 3 matches neither branch, so a repeated stop does nothing.
                if (firstFrameAvailable && recordState.get() == 2) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTVideoRecorderHardware", "stopRecord() called: pendingStop = " + pendingStop);
                    }
                    VideoMonitorReporter.stopErrorSteps.add("3");
                    stopEncoder();
                } else if (recordState.get() == 1 || recordState.get() == 2) {
                    if (!pendingStop) {//已经设置Pending了就不用在设置了
                        if (CameraLog.isEnabled()) {
                            CameraLog.logWarn("MTVideoRecorderHardware", "Wait first frame available to stop record.");
                        }
                        // Reached when no first frame has arrived: the stop is remembered and
                        // stopRunnable is posted 300 ms later, so either the frame callback or the
                        // fallback carries it out.
                        pendingStop = true;
                        VideoMonitorReporter.stopErrorSteps.add("4");
                        postDelayedToMain(stopRunnable, 300);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        // The camera references are cleared after the base release, so a later applyCameraFilter
        // skips the camera.
        super.release();
        camera = null;
        cameraController = null;
    }

    @Override
    public MediaInfo getCameraParams() {
        // Wraps the encoder's dumped JSON as the video entry of a MediaInfo; returns null when
        // there is no receiver, no recorder or no dump.
        if (encodeReceiver != null && encodeReceiver.getRecorder() != null) {
            JSONObject object = encodeReceiver.getRecorder().dumpProperties();
            if (object != null) {
                MediaInfo mediaInfo = new MediaInfo();
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.data = object;
                mediaInfo.video = videoInfo;
                return mediaInfo;
            }
        }
        return null;
    }

    /**
     * Called when the receiver reports that its recording stopped; it tells each NameListener
     * filter that EncodeTextureOutputReceiver was removed.
     */
    public final void notifyRecordingPaused() {
        ArrayList<CameraFeature> list = getFilters();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NameListener) {
                ((NameListener) list.get(i)).onNameRemoved("EncodeTextureOutputReceiver");
            }
        }
    }

    /**
     * Counterpart of notifyRecordingPaused, called when the receiver's recording starts, using
     * onNameAdded.
     */
    public final void notifyRecordingResumed() {
        ArrayList<CameraFeature> list = getFilters();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NameListener) {
                ((NameListener) list.get(i)).onNameAdded("EncodeTextureOutputReceiver");
            }
        }
    }

    @Override
    public boolean isRecordable() {
        // Any non-zero state counts, including 3 between a stop request and onStopped.
        return recordState.get() != 0;
    }


    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig cameraController) {
        this.camera = camera;
        this.cameraController = cameraController;
        // The camera and its config are kept for the open check in onStartRecord and for
        // applyCameraFilter.
        this.statistics.setCamType(camera.isCamera2() ? "Camera2" : "Camera1");
    }

    /**
     * Called from the encoder's onFileAvailable. The work is posted to the main thread and
     * synchronized on the recorder so it is ordered with stopRecordInternal. A pending stop is
     * completed here through finishRecording after stopRunnable is cancelled, so the fallback does
     * not run as well.
     */
    public void onFirstVideoFrameAvailable() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                synchronized (HardwareVideoRecorder.this) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTVideoRecorderHardware", "On first video frame available.");
                    }
                    firstFrameAvailable = true;
                    if (pendingStop) {
                        VideoMonitorReporter.stopErrorSteps.add("9");
                        pendingStop = false;
                        removeFromMain(stopRunnable);
                        finishRecording();
                    }
                }
            }
        });
    }

    /**
     * Reached from onStopped with reason 0 (ixMaxRecordTime false) or 7 (true). It resets the
     * state and the first-frame flag, stops audio and records success. The main-thread part then
     * applies the filter, performs any deferred destroy and hands videoFile to onStarted of both
     * listeners.
     */
    public void onRecordFinish(final boolean ixMaxRecordTime) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTVideoRecorderHardware", "onRecordFinish() called with: videoFile = [" + videoFile.getPath() + "], ixMaxRecordTime = [" + ixMaxRecordTime + "]");
        }
        recordState.set(0);
        firstFrameAvailable = false;
        audioProcessor.pauseRecord();
        audioProcessor.releaseSpeedProcessor();
        videoFile.markFinished(ixMaxRecordTime);
        statistics.setRecordResult(true, "success", "");
        postToMain(new Runnable() {
            @Override
            public void run() {
                applyCameraFilter();
                if (pendingDestroy) {
                    destroyEncoder();
                    pendingDestroy = false;
                }
                if (progressListener != null) {
                    progressListener.onStarted(videoFile);
                }
                if (eventCallback != null) {
                    eventCallback.onStarted(videoFile);
                }
            }
        });

    }

    /**
     * Resets the state as onRecordFinish does but leaves the speed processor in place; naming and
     * reporting happen on the main thread.
     */
    public synchronized void onRecordError(final int error, final String desc, final Exception e) {
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo("MTVideoRecorderHardware", "onRecordError() called with: error = [" + error + "]");
        }
        recordState.set(0);
        firstFrameAvailable = false;
        audioProcessor.pauseRecord();
        postToMain(new Runnable() {
            @Override
            public void run() {
                String errorMsg;

                applyCameraFilter();
                if (pendingDestroy) {
                    destroyEncoder();
                    pendingDestroy = false;
                }

                // Maps the encoder's numeric code to a name, for example 6 becomes STORAGE_FULL
                // and 9, having no entry, becomes UNKNOWN.
                if (error == 2) {
                    errorMsg = "STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE";
                } else if (error == -2) {
                    errorMsg = "AUDIO_PERMISSION_DENIED";
                } else if (error == 6) {
                    errorMsg = "STORAGE_FULL";
                } else if (error == 3) {
                    errorMsg = "STOP_ERROR_RECORD_NOT_START";
                } else if (error == 1) {
                    errorMsg = "PREPARE_ERROR_PREVIOUS_TASK_NOT_COMPLETED";
                } else if (error == 4) {
                    errorMsg = "PREPARE_ERROR_HARDWARE_ENCODE_UNSUPPORTED";
                } else if (error == 5) {
                    errorMsg = "START_ERROR_ENCODER_NOT_YET_PREPARED";
                } else if (error == 7) {
                    errorMsg = "STOP_ERROR_EXCEED_MAXIMUM_DURATION";
                } else if (error == 8) {
                    errorMsg = "PREPARE_ERROR_ILLEGAL_OUTPUT_FILE_PATH";
                } else if (error == 10) {
                    errorMsg = "PREPARE_ERROR_CREATE_VIDEO_ENCODER";
                } else if (error == 11) {
                    errorMsg = "PREPARE_ERROR_CREATE_AUDIO_ENCODER";
                } else if (error == 12) {
                    errorMsg = "PREPARE_ERROR_CONFIGURE_VIDEO_CODEC";
                } else if (error == 13) {
                    errorMsg = "PREPARE_ERROR_CONFIGURE_AUDIO_CODEC";
                } else if (error == 15) {
                    errorMsg = "PREPARE_ERROR_CREATE_MEDIA_MUXER";
                } else if (error == 16) {
                    errorMsg = "START_ERROR_START_ENCODER";
                } else if (error == 17) {
                    errorMsg = "STOP_ERROR_RUNTIME_EXCEPTION";
                } else {
                    errorMsg = "UNKNOWN";
                }

                // Code 3 only logs, because it marks a repeated stop; no result is recorded and no
                // listener is told.
                if (error == 3) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTVideoRecorderHardware", "onRecordError, ignore repeated stop requests");
                    }
                } else {
                    // Unmapped codes are recorded by their number, so code 9 is stored as "9",
                    // while the listeners still receive UNKNOWN.
                    if ("UNKNOWN".equals(errorMsg)) {
                        statistics.setRecordResult(false, "" + error, desc);
                    } else {
                        statistics.setRecordResult(false, errorMsg, desc);
                    }
                    if (progressListener != null) {
                        progressListener.onError(errorMsg);
                    }
                    if (eventCallback != null) {
                        eventCallback.onError(errorMsg);
                        eventCallback.onFailed(errorMsg, desc, e, videoDir);
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(CameraSession renderController, Bundle bundle) {
    }

    @Override
    public void onCreate(@NonNull CameraSession renderController, @Nullable Bundle bundle) {
        boolean defaultHardware = this.hardwareEnabled;
        Boolean hardwareEnabled = CameraStrategy.getInstance().getHardwareEnabled();
        // A non-null CameraStrategy value overrides the builder-derived hardware flag.
        boolean hardware = hardwareEnabled == null ? defaultHardware : hardwareEnabled;
        initEncoder(getListener(), hardware, renderController.getContext());
        // Below API 18 initEncoder also returns early, and this method stops before touching the
        // encoder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("MTVideoRecorderHardware", "MTVideoRecorderHardware is not supported below 4.3.");
            }
            return;
        }
        // encodeReceiver is non-null here, because initEncoder throws when it could not create
        // one.
        encoder = encodeReceiver.getRecorder();
        // An audio processor is required; without one the method throws after the receiver already
        // exists.
        if (audioProcessor != null) {
            audioProcessor.addOnAudioRecordListener(this);
            // Audio settings come from the helpers below: channel count 2 for stereo input and 1
            // otherwise, the processor's sample rate, and a fixed 2 as bytes per sample.
            encoder.setAudioChannelCount(getEncoderMode(audioProcessor));
            encoder.setAudioSampleRate(getAudioBitrate(audioProcessor));
            encoder.setBytesPerSample(getAudioChannelCount(audioProcessor));
            encoder.setMaxWaitMs(1000L);
            encoder.setProgressMode(1);
            // Realtime recorders load their codecs here in onCreate, before any start.
            if (realtime) {
                encoder.setPreloadEnabled(true);
                encoder.startPreloadCodecs();
            }

            encoder.setIFrameInterval(1);
            encoder.addCallback(new MTEncoder.EncodeCallback() {
                @Override
                public void onStopped(int reason, String desc) {
                    VideoMonitorReporter.stopErrorSteps.add("5");
                    removeFromMain(stopRunnable);
                    // Reason 7 finishes with the max-duration flag set, 0 finishes normally, and
                    // any other code is reported as an error; stopRunnable is cancelled first in
                    // every case.
                    switch (reason) {
                        case 7:
                            onRecordFinish(true);
                            break;
                        case 0:
                            onRecordFinish(false);
                            break;
                        default:
                            onRecordError(reason, desc, null);
                            break;
                    }
                }

                @Override
                public void onProgress(long now, long max) {
                    // Encoder times are divided by 1000 before notifyProgress, for example
                    // 1,500,000 becomes 1500.
                    long nowTime = now / 1000, maxTime = max / 1000;
                    notifyProgress(nowTime, maxTime);
                }

                @Override
                public void onFileAvailable() {
                    onFirstVideoFrameAvailable();
                }

                @Override
                public void onFinished(int step, String msg) {
                    reportEncoderStep(step, msg);
                }
            });
        } else {
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        }
    }

    /**
     * Builds the receiver only once, wiring its recording stop and start to the NameListener
     * notices and its state messages to notifyVideoDirChanged. It refreshes the context on every
     * call. Any Throwable is reported as HARDWARE_ENCODE_INIT_FAILED to both listeners and to
     * statistics.
     */
    public final void initEncoder(NodeServer server, boolean hardwareEnabled, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {
            if (encodeReceiver == null) {
                encodeReceiver = new EncodeTextureOutputReceiver(statistics, hardwareEnabled);
                encodeReceiver.setFenceInSharedContext(paused);
                encodeReceiver.setStateListener(new MTEncoder.RecordingListener() {
                    @Override
                    public void onStop() {
                        notifyRecordingPaused();
                    }

                    @Override
                    public void onStart() {
                        notifyRecordingResumed();
                    }
                });
                encodeReceiver.setStateReporter(new ErrorCallback() {
                    @Override
                    public void onMessage(String errorMsg) {
                        notifyVideoDirChanged(errorMsg);
                    }
                });
            }
            encodeReceiver.setContext(context);

            // find limits frameListener to the first CameraHubPipeline in the filter list.
            boolean find = false;
            ArrayList<CameraFeature> list = getFilters();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof CameraHubPipeline) {
                    CameraHubPipeline fg = (CameraHubPipeline) list.get(i);
                    if (!find) {
                        fg.getRenderStage().consumer.setEffectListener(frameListener);
                        find = true;
                    }
                }
            }
        } catch (NoClassDefFoundError error) {
            if (CameraLog.isEnabled()) {
                CameraLog.logErrorWithCause("MTVideoRecorderHardware", "hardcode initialization failure! NoClassDefFoundError", error);
            }
            if (progressListener != null) {
                progressListener.onError("HARDWARE_ENCODE_INIT_FAILED");
            }
            if (eventCallback != null) {
                eventCallback.onError("HARDWARE_ENCODE_INIT_FAILED");
            }
            statistics.setRecordResult(false, "HARDWARE_ENCODE_INIT_FAILED", "");
            // A receiver that already exists is kept and the error is not rethrown, so onCreate
            // goes on with it; only a missing receiver becomes a RuntimeException.
            if (encodeReceiver == null) {
                throw new RuntimeException("EncodeTextureOutputReceiver must not be null.", error);
            }
        } catch (Throwable error) {
            if (CameraLog.isEnabled()) {
                CameraLog.logErrorWithCause("MTVideoRecorderHardware", "hardcode initialization failure! Throwable", error);
            }
            if (progressListener != null) {
                progressListener.onError("HARDWARE_ENCODE_INIT_FAILED");
            }
            if (eventCallback != null) {
                eventCallback.onError("HARDWARE_ENCODE_INIT_FAILED");
            }
            statistics.setRecordResult(false, "HARDWARE_ENCODE_INIT_FAILED", "");
            if (encodeReceiver == null) {
                throw new RuntimeException("EncodeTextureOutputReceiver must not be null.", error);
            }
        }
    }

    @Override
    public void onLayoutChanged(MTCameraLayout mtCameraLayout, Rect oldLayoutRect, Rect newLayoutRect) {

    }

    /**
     * Relays a state message from the receiver to every NameListener filter as a name change.
     */
    public final void notifyVideoDirChanged(final String target) {
        final ArrayList<CameraFeature> list = getFilters();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NameListener) {
                ((NameListener) list.get(i)).onNameChanged(target);
            }
        }
    }

    /**
     * Returns 2 for CHANNEL_IN_STEREO and 1 for any other configuration; onCreate passes the
     * result as the encoder's audio channel count.
     */
    public final int getEncoderMode(AudioProcessor processor) {
        int mode = 1;
        if (processor.getChannelConfigValue() == AudioFormat.CHANNEL_IN_STEREO) {
            mode = 2;
        }
        return mode;
    }

    /**
     * Returns the processor's sample rate unchanged; onCreate passes it to setAudioSampleRate.
     */
    public final int getAudioBitrate(AudioProcessor processor) {
        return processor.getSampleRate();
    }

    /**
     * Returns 2 whatever getAudioFormat reports; onCreate passes it to setBytesPerSample.
     */
    public final int getAudioChannelCount(AudioProcessor processor) {
        processor.getAudioFormat();
        return 2;
    }

    @Override
    public void onPreviewMessage(String message) {
    }
}
