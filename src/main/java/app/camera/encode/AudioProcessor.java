/*
 * Feeds PCM audio to registered listeners from one of two sources: a system recorder made through
 * AudioRecorder, whose buffers can pass through a FrameProcessor for speed and volume effects, and
 * a worker thread that emits zero-filled buffers paced by the wall clock. postingCallbacks picks
 * the source: when true, recorder callbacks return at once and the silent thread posts its events
 * to handler; when false, only the recorder reaches listeners. onCreate stores the Context that
 * the permission check needs, onStart starts and then pauses both sources, and onDestroy stops
 * them. stopLock pairs the silent thread's pause wait with the wake in stopRecord, and speedLock
 * keeps processing apart from release.
 */
package app.camera.encode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.camera.dispatch.CameraSession;
import app.camera.encode.buffer.FrameMarker;
import app.camera.encode.buffer.FrameProcessor;
import app.camera.encode.util.AudioUtil;
import graph.nodes.NodeServer;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.PermissionResultListener;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;
import app.runtime.task.TaskExecutor;
import app.audio.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

public final class AudioProcessor implements LifecycleEventHandler,
    PermissionResultListener {

    /**
     * When true, recorder callbacks are ignored and the silent thread posts its start, data, stop
     * and error events to handler; when false, the silent thread runs but posts nothing.
     */
    public boolean postingCallbacks;
    public AudioRecorder audioRecorder;
    public Handler handler;

    /**
     * Listeners are called in insertion order; the builder's list is copied in with any
     * duplicates, while addOnAudioRecordListener skips duplicates.
     */
    public final List<AudioRecordListener> audioListeners;

    /**
     * Set true once the permission check in startSystemRecord passes, and back to false when the
     * recorder reports a cancel.
     */
    public boolean started;
    public Context context;

    public List<PermissionCallback> permissionCallbacks;

    /**
     * audioFormat always stays 16-bit PCM, while source and channel are taken from the builder in
     * the constructor.
     */
    public int audioSource;
    public int channelConfig;
    public int audioFormat;

    // Empty volume track record
    public byte[] emptyBuffer;
    /**
     * Playing time in microseconds of one emptyBuffer, as AudioUtil computes it; the silent thread
     * sets it before its loop and uses it to pace that loop.
     */
    public long frameDurationUs;
    /**
     * Keeps the silent loop running; stopRecord clears it and the worker thread reads it, hence
     * volatile.
     */
    public volatile boolean recording;
    /**
     * Bumped by each startEmptyTrackRecord; a loop whose captured value no longer matches exits,
     * so an older thread still sleeping after a stop cannot run alongside a newer one.
     */
    private volatile int recordGeneration;
    /**
     * Set by pauseRecord; while it and recording are both true the silent loop blocks on stopLock.
     */
    public volatile boolean paused;
    /**
     * Wall-clock baseline in milliseconds for the silent loop; -1 means there is no baseline yet,
     * so the next pass starts one.
     */
    public long lastRecordTime;
    /**
     * Microseconds of silence already emitted since lastRecordTime; subtracting it from the
     * elapsed time leaves the part not yet covered by a buffer.
     */
    public long offsetUs;

    // record speed & volume change
    public final Object speedLock;
    /**
     * Consulted only while an effect is active (see onBuffer); null means recorder buffers go
     * straight to listeners.
     */
    public volatile FrameProcessor speedProcessor;
    /**
     * Last output of the speed processor, written under speedLock.
     */
    public byte[] flushedBytes;
    public int bufferMultiplier;

    /**
     * Any of speed or volume away from 1.0, muted together with bypass, or dropping routes
     * recorder buffers through speedProcessor; releaseSpeedProcessor resets all of them.
     */
    public float speed;
    public float volume;
    public boolean muted;
    public boolean bypass;
    public boolean dropping;

    /**
     * Guards paused and the silent loop's wait; stopRecord notifies on it to wake a paused loop.
     */
    public final Object stopLock;
    public FrameMarker processorConfig;

    public AudioProcessor(Builder builder) {
        // default params
        this.permissionCallbacks = new ArrayList<>();
        // Handler() binds to the Looper of the thread building this object, so construction needs
        // a Looper thread; silent-track events are delivered on that thread.
        this.handler = new Handler();
        this.audioSource = MediaRecorder.AudioSource.MIC;
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        this.lastRecordTime = -1L;
        this.offsetUs = 0L;
        // listeners
        this.audioListeners = new ArrayList<>();

        // 接下来就是用Builder参数
        this.channelConfig = Builder.getChannelConfig(builder);
        this.audioSource = Builder.getAudioSource(builder);
        this.bufferMultiplier = Builder.getBufferMultiplier(builder);
        // addAll copies the builder's current listeners, so listeners added to the builder later
        // do not reach this instance.
        this.audioListeners.addAll(Builder.getAudioListeners(builder));
        this.processorConfig = Builder.getProcessorConfig(builder);
        // A null callback from the builder is skipped by addPermissionCallback.
        this.addPermissionCallback(Builder.getPermissionCallback(builder));

        // speed control
        this.speed = 1.0f;
        this.volume = 1.0f;
        this.muted = false;
        this.bypass = false;
        this.dropping = false;

        this.speedLock = new Object();
        this.stopLock = new Object();

    }

    /**
     * Fixed at 44100 Hz, the same rate passed to AudioRecorder.create and
     * AudioRecord.getMinBufferSize.
     */
    public int getSampleRate() {
        return 44100;
    }

    public int getChannelConfigValue() {
        return channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    /**
     * Ignores null and listeners already registered, so a repeated call has no effect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addOnAudioRecordListener(AudioRecordListener listener) {
        if (listener != null
            && !audioListeners.contains(listener)) {
            audioListeners.add(listener);
        }
    }

    private void addPermissionCallback(PermissionCallback callback) {
        if (callback != null
            && !permissionCallbacks.contains(callback)) {
            permissionCallbacks.add(callback);
        }
    }

    // LifecycleEventHandler
    @Override
    public void onCreate(CameraSession controller, Bundle bundle) {
       // hasRecordPermission checks against this Context, so onCreate has to run before any start.
       this.context=controller.getContext();
    }
    @Override
    public void onViewCreated(CameraSession controller, Bundle bundle) {}
    @Override
    public void onPause(CameraSession controller) {}
    @Override
    public void onStop(CameraSession controller) {}
    @Override
    public void onResume(CameraSession controller) {}

    @Override
    public void onStart(@NonNull CameraSession controller) {
        // Both sources start and are paused at once, so the silent loop waits on stopLock before
        // it emits anything.
        startRecord();
        pauseRecord();
    }

    @Override
    public void onDestroy(@NonNull CameraSession controller) {
        // Releases the recorder, ends the silent loop and flushes the speed processor.
        stopRecord();
    }

    @Override
    public void onSaveInstanceState(CameraSession controller, Bundle bundle) {
    }

    @Override
    public void setServer(NodeServer server) {}
    /**
     * Called when a permission request returns.
     *
     * @param requestCode  The request code of the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onPermissionResult(int requestCode,
        @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If RECORD_AUDIO appears more than once the last index wins; if it is absent, nothing
        // starts.
        int audioIndex = -1;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                audioIndex = i;
            }
        }

        if (audioIndex != -1 && grantResults[audioIndex]
            == PackageManager.PERMISSION_GRANTED) {
            CameraLog.logVerbose("MTAudioProcessor", "onRequestPermissionResult PERMISSION_GRANTED");
            // Unlike onStart, this start is not followed by a pause.
            startRecord();
        }
    }

    public void startRecord() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTAudioProcessor", "startRecord");
        }

        // The silent track starts first and regardless of permission, since startSystemRecord
        // returns early when RECORD_AUDIO is not granted.
        startEmptyTrackRecord();
        startSystemRecord();
    }

    public void pauseRecord(){
        // Under stopLock so the flag change is ordered against the silent loop's check right
        // before it waits.
        synchronized (stopLock) {
            if (audioRecorder != null) {
                audioRecorder.pause();
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTAudioProcessor", "pauseRecord AudioRecorder");
                }
            } else if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTAudioProcessor", "pauseRecord AudioRecorder is null");
            }

            // Set even when no recorder exists, so the silent loop still pauses.
            paused = true;
        }
    }

    public void stopRecord() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTAudioProcessor", "Stop record audio.");
        }

        if (audioRecorder != null) {
            // Nulling the reference lets the next startSystemRecord create a fresh recorder
            // instead of returning early.
            audioRecorder.stopRecord();
            audioRecorder = null;
        }

        // Cleared before notifyAll so a loop woken from its wait sees the stop and leaves the loop
        // rather than waiting again.
        recording = false;
        synchronized (stopLock) {
            stopLock.notifyAll();
        }

        // Flushes any processed audio still buffered to listeners and resets the effect flags.
        releaseSpeedProcessor();
    }

    public final boolean hasRecordPermission() {
        // context is set in onCreate; before that this check has no Context to use.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Inits and starts the system audio record once the audio permission is granted.
     */
    public final void startSystemRecord() {
        if (!hasRecordPermission()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTAudioProcessor",
                    "Failed to start record as audio permission denied at runtime.");
            }
            return;
        }

        // Marked started once permission holds, even when a recorder already exists.
        started = true;

        // A repeated call keeps the existing recorder; stopRecord clears it so a new one can be
        // made.
        if (audioRecorder != null) {
            CameraLog.logVerbose("MTAudioProcessor", "initStartSystemRecordAudio has initialized, return");
            return;
        }

        audioRecorder = AudioRecorder.create(audioSource,
            44100,
            channelConfig,
            audioFormat,
            new AudioRecorder.RecordListener<byte[]>() {
                @WorkerThread
                @Override
                public void onBuffer(final byte[] data, final int code) {
                    // The silent track is the active source, so recorder buffers are dropped.
                    if (postingCallbacks) {
                        return;
                    }

                    // These negative read results carry no data; any other code is used below as
                    // the byte count.
                    if (code == AudioRecord.ERROR_BAD_VALUE
                        || code == AudioRecord.ERROR_INVALID_OPERATION) {
                        return;
                    }

                    // The processor runs only while an effect is active; muted counts only
                    // together with bypass.
                    if (speedProcessor != null
                        && (speed != 1.0f
                        || volume != 1.0f
                        || muted && bypass
                        || dropping)) {
                        // speed adjust
                        synchronized (speedLock) {
                            // Held under speedLock so releaseSpeedProcessor cannot flush and
                            // release the processor in the middle of this call.
                            flushedBytes = speedProcessor.process(data, code);
                        }
                        // An empty result falls back to the raw buffer with actualSize -1, which
                        // lets listeners tell it apart from processed output.
                        if (flushedBytes == null || flushedBytes.length == 0) {
                            onAudioData(data, -1, code);
                        } else {
                            onAudioData(flushedBytes, flushedBytes.length, code);
                        }
                    } else {
                        // Unprocessed path: code serves as both the valid byte count and the code.
                        onAudioData(data, code, code);
                    }
                }

                @MainThread
                @Override
                public void onStart() {
                    // Suppressed while the silent track owns the events, since it posts its own
                    // start and stop.
                    if (!postingCallbacks) {
                        notifyRecordStart();
                    }
                }

                @MainThread
                @Override
                public void onStop() {
                    if (!postingCallbacks) {
                        notifyRecordStop();
                    }
                }

                @MainThread
                @Override
                public void onCancel() {
                    if (!postingCallbacks) {
                        // A cancel from the recorder is reported as a permission denial, which
                        // also clears started.
                        notifyPermissionDenied();
                    }
                }

                @MainThread
                @Override
                public void onError() {
                    if (!postingCallbacks) {
                        notifyRecordError();
                    }
                }

                @MainThread
                @Override
                public void onTimeout() {
                    if (!postingCallbacks) {
                        // A timeout reaches listeners as an ordinary record error.
                        notifyRecordError();
                    }
                }
            });
        audioRecorder.startRecord(3000L);

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTAudioProcessor", "initStartSystemRecordAudio is completely");
        }
    }

    /**
     * Starts a worker thread that produces silent buffers in step with the wall clock
     * until the record stops.
     */
    public final void startEmptyTrackRecord() {
        // One silent loop per start; a second call while recording does nothing.
        if (recording) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTAudioProcessor", "initStartEmptyTrackRecord is recording. return.");
            }
            return;
        }

        recording = true;
        // Captured so this thread can notice a newer start and exit.
        final int generation = ++recordGeneration;
        //提交任务到线程
        TaskExecutor.submit(new Task("MTRecordAudioTrackThread") {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTAudioProcessor", "EmptyTrackRecord run." + this);
                }
                try {
                    // Sized to the platform minimum for the current channel and format at 44100
                    // Hz; Java zero-fills the array, which is silence for 16-bit PCM.
                    final int minBufferSize =
                        AudioRecord.getMinBufferSize(44100,
                            channelConfig,
                            audioFormat);
                    emptyBuffer = new byte[minBufferSize];
                    frameDurationUs = AudioUtil.computeDurationUs(minBufferSize, 2,
                        44100, 1);

                    if (postingCallbacks) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStart();
                            }
                        });
                    }

                    while (recording && generation == recordGeneration) {
                        synchronized (stopLock) {
                            if (paused && recording) {
                                // Blocks until stopRecord notifies; the baseline is then reset so
                                // the time spent paused does not produce a burst of silent buffers
                                // on wake.
                                stopLock.wait();
                                offsetUs = 0L;
                                lastRecordTime = -1L;
                            }
                        }
                        long nowUs = 0L;
                        // The first pass, or one after a reset, only sets the baseline, so nowUs
                        // stays 0 and the loop sleeps one full frame.
                        if (lastRecordTime < 0L) {
                            lastRecordTime = System.currentTimeMillis();
                            offsetUs = 0L;
                        } else {
                            nowUs = (System.currentTimeMillis() - lastRecordTime) * 1000L;
                        }
                        nowUs -= offsetUs;
                        // Emits one buffer per whole frame elapsed. Example: frameDurationUs
                        // 20000, 45 ms since the baseline and offsetUs 0 give nowUs 45000; two
                        // buffers go out, leaving nowUs 5000 and offsetUs 40000, and the sleep is
                        // (20000 - 5000) / 1000 = 15 ms.
                        while (nowUs >= frameDurationUs) {
                            // process empty audio
                            if (postingCallbacks) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every post shares the same emptyBuffer array and runs on
                                        // handler's thread, not on this worker.
                                        onAudioData(emptyBuffer, emptyBuffer.length,
                                            emptyBuffer.length);
                                    }
                                });
                            }

                            nowUs -= frameDurationUs;
                            offsetUs += frameDurationUs;
                        }

                        // Sleeps until the next frame boundary; integer division rounds down, and
                        // the next pass makes up any shortfall through offsetUs.
                        long sleepMs = (frameDurationUs - nowUs) / 1000L;
                        try {
                            Thread.sleep(sleepMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reset so a later start begins with a fresh baseline.
                    offsetUs = 0L;
                    lastRecordTime = -1L;

                    if (postingCallbacks) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStop();
                            }
                        });
                    }
                } catch (final Exception e) {
                    CameraLog.logException("MTAudioProcessor", e);
                    if (postingCallbacks) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordError();
                            }
                        });
                    }
                }

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTAudioProcessor", "EmptyTrackRecord exit." + this);
                }
            }
        });

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTAudioProcessor", "initStartEmptyTrackRecord is completely");
        }
    }

    /**
     * ================ Audio Speed control ================
     */
    public void releaseSpeedProcessor() {
        // Resetting the effect flags first makes onBuffer skip the processor for new buffers.
        speed = 1.0f;
        volume = 1.0f;
        muted = false;
        bypass = false;
        dropping = false;
        if (speedProcessor != null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTAudioProcessor",
                    "try release record speed.");
            }
            synchronized (speedLock) {
                // Checked again under the lock because the unlocked check above can race with
                // another release.
                if (speedProcessor != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTAudioProcessor",
                            "release record speed in a sync block.");
                    }
                    // Remaining processed bytes are delivered with code 0 before the processor is
                    // released and dropped.
                    flushedBytes = speedProcessor.flush();
                    if (flushedBytes != null
                        && flushedBytes.length > 0) {
                        onAudioData(flushedBytes, flushedBytes.length, 0);
                    }
                    speedProcessor.release();
                    speedProcessor = null;
                }
            }
        }
    }

    // ============================ MTAudio Callback ============================
    @MainThread
    public final void notifyRecordStart() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTAudioProcessor", "On audio record start.");
        }

        for (int i = 0; i < audioListeners.size(); i++) {
            audioListeners.get(i).onRecordStart();
        }
    }

    @MainThread
    public final void notifyRecordStop() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTAudioProcessor", "On audio record stop.");
        }

        for (int i = 0; i < audioListeners.size(); i++) {
            audioListeners.get(i).onRecordStop();
        }
    }

    /**
     * Informs the listeners that the audio record failed.
     */
    @MainThread
    public final void notifyRecordError() {
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo("MTAudioProcessor", "On audio record error.");
        }

        for (int i = 0; i < audioListeners.size(); i++) {
            audioListeners.get(i).onRecordError();
        }
    }

    @MainThread
    public final void notifyPermissionDenied() {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("MTAudioProcessor",
                "Audio permission denied by the fucking permission manager!");
        }

        // Cleared before the callbacks run, so they see started as false.
        started = false;

        for (final PermissionCallback callback : permissionCallbacks) {
            callback.onPermissionDenied();
        }
    }

    // Dispatches record buffers to the listeners on the worker thread
    @WorkerThread
    public final void onAudioData(final byte[] data, final int actualSize, final int code) {
        // Runs on whichever thread calls it: the recorder's buffer thread for live audio,
        // handler's thread for silence, or the caller of releaseSpeedProcessor for flushed bytes.
        for (int i = 0; i < audioListeners.size(); i++) {
            audioListeners.get(i).onAudioData(data, actualSize, code);
        }
    }

    public interface AudioRecordListener {
        @MainThread
        void onRecordStart();

        @MainThread
        void onRecordStop();

        @MainThread
        void onRecordError();

        /**
         * actualSize is the valid byte count, or -1 for raw data after an empty processor result;
         * code is the recorder's read result, the buffer length for silence, or 0 for a flush.
         */
        @WorkerThread
        void onAudioData(byte[] bytes, int actualSize, int code);
    }

    /**
     * Callback invoked when the audio permission is denied.
     */
    public interface PermissionCallback {
        void onPermissionDenied();
    }

    /**
     * Builder used to config the {@link AudioProcessor}.
     */
    public static final class Builder {
        public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        public int audioSource = MediaRecorder.AudioSource.MIC;
        public int bufferMultiplier = 1;
        public ArrayList<AudioRecordListener> audioListeners;
        public FrameMarker processorConfig;
        public PermissionCallback permissionCallback;

        public Builder() {
            this.audioListeners = new ArrayList<>();
        }

        /**
         * Unlike addOnAudioRecordListener, this keeps duplicates.
         */
        public Builder addAudioListener(final AudioRecordListener listener) {
            if (listener != null) {
                audioListeners.add(listener);
            }
            return this;
        }

        public Builder setPermissionCallback(PermissionCallback permissionCallback) {
            this.permissionCallback = permissionCallback;
            return this;
        }

        public AudioProcessor build() {
            return new AudioProcessor(this);
        }

        // Gets recorder configuration methods.
        public static int getChannelConfig(Builder builder) {
            return builder.channelConfig;
        }

        public static int getAudioSource(Builder builder) {
            return builder.audioSource;
        }

        public static int getBufferMultiplier(Builder builder) {
            return builder.bufferMultiplier;
        }

        public static FrameMarker getProcessorConfig(Builder builder) {
            return builder.processorConfig;
        }

        /**
         * Returns the builder's own list; the constructor copies its contents.
         */
        public static ArrayList<AudioRecordListener> getAudioListeners(Builder builder) {
            return builder.audioListeners;
        }

        public static PermissionCallback getPermissionCallback(Builder builder) {
            return builder.permissionCallback;
        }
    }
}
