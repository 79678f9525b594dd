/*
 * Records video and audio into one MP4 file, with all codec and muxer work on a private handler
 * thread. start() fixes the size and posts the setup, which creates and configures the video
 * encoder with an input surface and the AAC encoder, opens a MediaMuxer and starts both codecs
 * before setting recording. Frames drawn into the surface are drained on each updateVideoProgress;
 * PCM from writeAudioData is copied, queued with a pts worked out from the bytes so far, and
 * drained. The muxer starts only once both codecs have given their output format. A stop ends both
 * streams, drains them, stops and releases everything, then tells every callback.
 */
package app.camera.encode.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.encode.MediaMuxerEncodedFrameQueue;
import app.camera.util2.CameraLog;
import camera.params.CameraSize;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Hardware encoder of a recording: video frames drawn into the codec's input surface (AVC, or
 * HEVC when built with true) and PCM audio written by the recorder (AAC), muxed into an MP4 file.
 * Stop reasons handed to EncodeCallback.onStopped: 0 finished, 7 maximum duration reached, 1
 * previous task not completed, 3 stop without start, 8 illegal output path, 10/11 create and
 * 12/13 configure video/audio codec, 15 create muxer, 16 start encoder, 17 runtime error on stop.
 * onFinished reports the failing step (1 create video encoder ... 6 encoder start, 7 stop).
 */
@TargetApi(18)
public class MTEncoder {
    private static final String TAG = "MTEncoder";

    public interface EncodeCallback {
        void onStopped(int reason, String desc);

        void onFinished(int step, String msg);

        void onFileAvailable();

        void onProgress(long videoPtsUs, long encodeWallTimeUs);
    }

    /** Tells the frame source when video frames should start and stop reaching the surface. */
    public interface RecordingListener {
        void onStart();

        void onStop();
    }

    public final String videoMime;
    /**
     * Every callback hears progress, the first written video sample, each failure and each stop,
     * in the order the callbacks were added.
     */
    public final ArrayList<EncodeCallback> callbacks = new ArrayList<>();
    public RecordingListener listener;
    public Context context;
    public boolean videoEnabled;
    /**
     * frameRate and iFrameInterval go straight into the video format at each start.
     */
    public int frameRate = 30;
    public int iFrameInterval = 1;
    public int audioChannelCount = 1;
    /**
     * Sample rate, channel count and bytes per sample together set the audio pts: with the
     * defaults, 88200 bytes make one second.
     */
    public int audioSampleRate = 44100;
    public int bytesPerSample = 2;
    /**
     * Serves as the audio input dequeue timeout (turned into microseconds) and as the limit on how
     * long a drain to end of stream keeps polling.
     */
    public long maxWaitMs = 1000L;
    public int progressMode;
    public boolean preloadEnabled;
    /**
     * updateVideoProgress stops with reason 7 once a video pts reaches this; the default
     * effectively turns the limit off.
     */
    public long maxDurationUs = Long.MAX_VALUE;
    public int videoWidth;
    public int videoHeight;
    public String outputPath;

    public HandlerThread thread;
    public Handler handler;
    public MediaCodec videoCodec;
    public MediaCodec audioCodec;
    public MediaMuxer muxer;
    public Surface inputSurface;
    /**
     * Each queue is given the muxer track that its codec's output format was added as, and writes
     * that codec's samples to it.
     */
    public final MediaMuxerEncodedFrameQueue videoQueue = new MediaMuxerEncodedFrameQueue(16);
    public final MediaMuxerEncodedFrameQueue audioQueue = new MediaMuxerEncodedFrameQueue(16);
    /**
     * muxerStarted turns true only after both track flags are set; drain reads the three together
     * to decide whether output may be taken yet.
     */
    public boolean muxerStarted;
    public boolean videoTrackAdded;
    public boolean audioTrackAdded;
    /**
     * Written on the encoder thread but also read by writeAudioData on the caller's thread, hence
     * volatile.
     */
    public volatile boolean recording;
    /**
     * Makes onFileAvailable fire once per recording, on the first video sample written.
     */
    public boolean firstFrameReported;
    /**
     * PCM bytes queued since the recording started; the audio pts is worked out from it.
     */
    public long audioBytes;

    /**
     * The flag fixes the video MIME type for the life of this encoder; the codecs themselves are
     * made later.
     */
    public MTEncoder(boolean hevc) {
        this.videoMime = hevc ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    /** Starts the encoder's own thread; codec and muxer work runs there. */
    public void prepare() {
        // A second call keeps the running thread; after release() the next call makes a new
        // thread.
        if (thread == null) {
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void addCallback(EncodeCallback callback) {
        callbacks.add(callback);
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setIFrameInterval(int seconds) {
        this.iFrameInterval = seconds;
    }

    public void setAudioChannelCount(int count) {
        this.audioChannelCount = count;
    }

    public void setAudioSampleRate(int rate) {
        this.audioSampleRate = rate;
    }

    public void setBytesPerSample(int bytes) {
        this.bytesPerSample = bytes;
    }

    public void setMaxWaitMs(long ms) {
        this.maxWaitMs = ms;
    }

    public void setProgressMode(int mode) {
        this.progressMode = mode;
    }

    public void setPreloadEnabled(boolean enabled) {
        this.preloadEnabled = enabled;
    }

    /** Creates the codecs ahead of the first start, so that start only configures them. */
    public void startPreloadCodecs() {
        // Creation runs on the encoder thread, so it comes before any start posted later. A
        // failure is only logged, and startOnThread tries creation again itself.
        prepare();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoCodec == null) {
                        videoCodec = MediaCodec.createEncoderByType(videoMime);
                    }
                    if (audioCodec == null) {
                        audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    }
                } catch (Exception e) {
                    CameraLog.logInfo(TAG, "preload codecs failed: " + e);
                }
            }
        });
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Records to path at the size of the preview (or of the crop rect when given); the layout is
     * the view that shows what is recorded.
     */
    public void start(final String path, MTCameraLayout layout, CameraSize previewSize, Rect cropRect) {
        // A crop rect wins over the preview size; with neither, the size is 0 by 0. An odd size is
        // cut down by the mask below, e.g. a 1081x721 crop records 1080x720.
        int width = cropRect != null ? cropRect.width() : previewSize != null ? previewSize.width : 0;
        int height = cropRect != null ? cropRect.height() : previewSize != null ? previewSize.height : 0;
        // Codecs take even sizes only.
        videoWidth = width & ~1;
        videoHeight = height & ~1;
        // The sizes are written before the setup is posted, so the setup reads them.
        prepare();
        handler.post(new Runnable() {
            @Override
            public void run() {
                startOnThread(path);
            }
        });
    }

    /**
     * Runs on the encoder thread. Each step maps its failure to a stop reason and a step number
     * for fail(); steps 1 to 6 release whatever was made so far. The two checks at the top use
     * step 0, so they leave a running recording as it is.
     */
    public final void startOnThread(String path) {
        if (recording) {
            fail(1, 0, "previous task not completed");
            return;
        }
        if (path == null || path.isEmpty()) {
            fail(8, 0, "illegal output path");
            return;
        }
        // Per-recording state is reset before any codec work, so no track flag or byte count is
        // left over from an earlier run.
        outputPath = path;
        audioBytes = 0;
        firstFrameReported = false;
        muxerStarted = videoTrackAdded = audioTrackAdded = false;
        try {
            if (videoCodec == null) {
                videoCodec = MediaCodec.createEncoderByType(videoMime);
            }
        } catch (Exception e) {
            fail(10, 1, e.toString());
            return;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(videoMime, videoWidth, videoHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The bit rate is 4 bits per pixel each second: 1280x720 gives 3,686,400 bit/s. The
            // max with 1 keeps a zero size from asking for a zero rate.
            format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(1, videoWidth * videoHeight * 4));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface can only be made between configure and start; getInputSurface
            // hands it to whatever draws the frames.
            inputSurface = videoCodec.createInputSurface();
        } catch (Exception e) {
            fail(12, 2, e.toString());
            return;
        }
        try {
            if (audioCodec == null) {
                audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            }
        } catch (Exception e) {
            fail(11, 3, e.toString());
            return;
        }
        try {
            // These values must match the PCM that writeAudioData is given, because queueAudio's
            // pts uses the same fields.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioSampleRate, audioChannelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            fail(13, 4, e.toString());
            return;
        }
        try {
            // The muxer writes the output file at path.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            fail(15, 5, e.toString());
            return;
        }
        try {
            // The muxer is not started here; it starts once both output formats are known.
            videoCodec.start();
            audioCodec.start();
        } catch (Exception e) {
            fail(16, 6, e.toString());
            return;
        }
        // recording is set last, so a failure above leaves it false and writeAudioData keeps
        // dropping PCM.
        recording = true;
        // onStart tells the frame source to begin drawing into the surface made above.
        if (listener != null) {
            listener.onStart();
        }
    }

    /** Called for each frame drawn into the input surface: drains the codec and reports progress. */
    public void updateVideoProgress(final long videoPtsUs, final long encodeWallTimeUs) {
        // Before prepare() there is no handler and the call is dropped.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress that arrives after a stop is ignored.
                if (!recording) {
                    return;
                }
                // A negative pts skips the drain but still reports progress, clamped to 0.
                if (videoPtsUs >= 0) {
                    drain(videoCodec, true, false);
                }
                for (EncodeCallback callback : callbacks) {
                    callback.onProgress(Math.max(videoPtsUs, 0), encodeWallTimeUs);
                }
                // The limit is checked after the callbacks, so the last progress is reported
                // before the stop with reason 7.
                if (videoPtsUs >= maxDurationUs) {
                    stopOnThread(7);
                }
            }
        });
    }

    /** PCM from the microphone; the pts follows from the bytes written so far. */
    public void writeAudioData(byte[] data, final int length, int timestamp) {
        // Checked on the caller's thread. The PCM is copied before posting because the caller may
        // reuse its array once this returns; the posted task checks recording again in case a stop
        // ran in between.
        if (handler == null || !recording || length <= 0) {
            return;
        }
        final byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    queueAudio(copy, length, false);
                    if (!muxerStarted) {
                        // The muxer starts once the video format is out too; audio coded before
                        // that waits in the codec.
                        drain(videoCodec, true, false);
                    }
                    // Audio output is drained right after each buffer is queued, without waiting
                    // for more.
                    drain(audioCodec, false, false);
                }
            }
        });
    }

    /**
     * Waits up to maxWaitMs for an input buffer; if none frees up, the chunk is dropped and
     * audioBytes stays as it was. A chunk larger than the buffer is cut to fit, and only the bytes
     * actually put count toward the pts.
     */
    public final void queueAudio(byte[] data, int length, boolean endOfStream) {
        int index = audioCodec.dequeueInputBuffer(maxWaitMs * 1000);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = audioCodec.getInputBuffer(index);
        int size = 0;
        if (data != null && buffer != null) {
            size = Math.min(length, buffer.remaining());
            buffer.put(data, 0, size);
        }
        // The pts is the duration of the audio queued before this buffer: after 88200 bytes of
        // 16-bit mono at 44100 Hz it is 1,000,000 us. The end-of-stream call puts no bytes, so its
        // pts is where the audio ended.
        long ptsUs = audioBytes * 1000000L / ((long) bytesPerSample * audioChannelCount * audioSampleRate);
        audioBytes += size;
        audioCodec.queueInputBuffer(index, 0, size, ptsUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /** Moves encoded output to the muxer; until both tracks are known samples wait in the codec. */
    public final void drain(MediaCodec codec, boolean video, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long deadline = System.currentTimeMillis() + maxWaitMs;
        while (true) {
            // Once this codec's track is added but the other's is not, its output stays in the
            // codec, so no sample is lost before the muxer runs.
            if (!muxerStarted && (video ? videoTrackAdded : audioTrackAdded)) {
                return;
            }
            // A final drain waits up to 10 ms for each buffer; otherwise it takes only what is
            // ready.
            int index = codec.dequeueOutputBuffer(info, untilEnd ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaMuxerEncodedFrameQueue queue = video ? videoQueue : audioQueue;
                // The muxer takes tracks only before it starts, so it is started when the second
                // track comes in.
                queue.setTrackIndex(muxer.addTrack(codec.getOutputFormat()));
                if (video) {
                    videoTrackAdded = true;
                } else {
                    audioTrackAdded = true;
                }
                if (videoTrackAdded && audioTrackAdded) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because the track's format already carries that
                // data. Empty buffers and output before the muxer starts are dropped but still
                // handed back below.
                if (muxerStarted && buffer != null && info.size > 0 && !config) {
                    // Position and limit frame exactly the sample inside the buffer for the
                    // writer.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    (video ? videoQueue : audioQueue).writeSample(muxer, buffer, info);
                    if (video && !firstFrameReported) {
                        firstFrameReported = true;
                        for (EncodeCallback callback : callbacks) {
                            callback.onFileAvailable();
                        }
                    }
                }
                // Every dequeued buffer goes back to the codec, written or not; otherwise the
                // codec runs out of output buffers.
                codec.releaseOutputBuffer(index, false);
                // End of stream ends the drain even during a final drain.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd || System.currentTimeMillis() > deadline) {
                return;
            }
        }
    }

    /**
     * Posts a stop with reason 0; if nothing is recording, stopOnThread reports reason 3 instead.
     */
    public void requestStop() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopOnThread(0);
            }
        });
    }

    /**
     * recording is cleared first, so queued audio and progress tasks that run later do nothing,
     * and the listener stops frames before end of input is signalled.
     */
    public final void stopOnThread(int reason) {
        if (!recording) {
            fail(3, 0, "record not started");
            return;
        }
        recording = false;
        if (listener != null) {
            listener.onStop();
        }
        try {
            // Video ends through the surface signal and audio through an empty end-of-stream
            // buffer; each is drained to its end before the codecs stop.
            videoCodec.signalEndOfInputStream();
            drain(videoCodec, true, true);
            queueAudio(null, 0, true);
            drain(audioCodec, false, true);
            videoCodec.stop();
            audioCodec.stop();
            // When a format never arrived the muxer never started, so stopping it is skipped.
            if (muxerStarted) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            releaseCodecs();
            fail(17, 7, e.toString());
            return;
        }
        // On success onStopped gets the reason and the output path in place of a description.
        releaseCodecs();
        for (EncodeCallback callback : callbacks) {
            callback.onStopped(reason, outputPath);
        }
    }

    /**
     * Step 0 is for refusals made before anything changed: only onStopped is told and nothing is
     * released. A positive step first tells onFinished, then releases the codecs, muxer and
     * surface.
     */
    public final void fail(int reason, int step, String msg) {
        CameraLog.logInfo(TAG, "encode error " + reason + ": " + msg);
        if (step > 0) {
            for (EncodeCallback callback : callbacks) {
                callback.onFinished(step, msg);
            }
            releaseCodecs();
        }
        for (EncodeCallback callback : callbacks) {
            callback.onStopped(reason, msg);
        }
    }

    /**
     * Each resource is set to null after release, so a second call does nothing and the next start
     * makes new codecs.
     */
    public final void releaseCodecs() {
        if (videoCodec != null) {
            videoCodec.release();
            videoCodec = null;
        }
        if (audioCodec != null) {
            audioCodec.release();
            audioCodec = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    public void release() {
        if (handler == null) {
            return;
        }
        // The thread and handler are dropped at once, so later calls return early. The posted task
        // still ends the recording and frees everything without telling any callback, and
        // quitSafely lets the thread finish the messages already due.
        final HandlerThread current = thread;
        handler.post(new Runnable() {
            @Override
            public void run() {
                recording = false;
                releaseCodecs();
                current.quitSafely();
            }
        });
        thread = null;
        handler = null;
    }

    /**
     * Reports the configured values, not what the codec chose; returns null if a put throws.
     */
    public JSONObject dumpProperties() {
        JSONObject object = new JSONObject();
        try {
            object.put("mime", videoMime);
            object.put("width", videoWidth);
            object.put("height", videoHeight);
            object.put("frame_rate", frameRate);
            object.put("i_frame_interval", iFrameInterval);
            object.put("audio_sample_rate", audioSampleRate);
            object.put("audio_channel_count", audioChannelCount);
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
