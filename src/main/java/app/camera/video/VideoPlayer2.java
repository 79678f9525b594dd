/*
 * Plays a video file's first video track by decoding it straight onto a Surface on a background
 * worker thread. prepare() opens the file once just to read the track's width and height, while
 * play() builds a PlaybackThread, runs it on a shared single-thread executor and waits on a
 * two-party barrier until the thread has begun. runPlayback() sets up the extractor and decoder
 * and hands them to decodeLoop(), which feeds samples in, releases output frames and can pace them
 * through the SpeedController passed as the time listener. stop() and the pause flag talk to that
 * loop through the volatile flags and pauseLock, and stop() blocks until the thread's finished
 * flag is raised.
 */
package app.camera.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.camera.util2.CameraLog;
import app.runtime.task.Task;
import render.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = 16)
public class VideoPlayer2 implements VideoPlayer {
    /**
     * Reused for every dequeueOutputBuffer call in decodeLoop; only the playback thread touches
     * it.
     */
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public int videoHeight;
    public int videoWidth;
    public Surface surface;
    public Context context;
    public String path;
    public VideoPlayer.StateListener stateListener;
    public VideoPlayer.FrameListener progressListener;
    public VideoPlayer.TimeListener timingListener;
    public MediaSource2 source;
    public ErrorListener errorListener;
    /**
     * Read by decodeLoop on every output buffer, so a change made from another thread takes effect
     * while playback runs.
     */
    public volatile boolean looping;
    public VideoPlayer2.PlaybackThread playbackThread;
    /**
     * Guards paused; decodeLoop waits on it while paused and stop() notifies it so a paused loop
     * can see the stop request.
     */
    public final Object pauseLock = new Object();
    public volatile boolean stopRequested;
    public volatile boolean paused;
    /**
     * Two parties, play() and runPlayback(), so play() returns only once the playback task has
     * actually started on the executor.
     */
    public final CyclicBarrier startBarrier = new CyclicBarrier(2);

    public VideoPlayer2(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void setSource(@NonNull MediaSource2 source) {
        this.source = source;
        this.path = source.path;
    }

    @Override
    public void stop() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MiniPlayer", "stop");
        }

        if (playbackThread == null) {
            return;
        }

        // Set before waking the loop, so that after the notify the loop's next pass sees the stop
        // request rather than carrying on decoding.
        stopRequested = true;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MiniPlayer", "requestResume");
        }
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }

        // Wait until the playback thread has finished.
        VideoPlayer2.PlaybackThread thread = this.playbackThread;
        // The thread sets finished in a finally block, so this wait also ends when playback
        // returned early on an error; interrupts are swallowed and the wait goes on.
        synchronized (thread.lock) {
            while (!thread.finished) {
                try {
                    thread.lock.wait();
                } catch (InterruptedException e) {
                    // keep waiting for the playback thread
                }
            }
        }
        // The completion listener is called after the notify, on the playback thread, so it may
        // still be running when stop() returns.
        playbackThread = null;
    }

    @Override
    public void prepare() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MiniPlayer", "prepare");
        }
        long start = TimeUtil.now();
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            try {
                // Any IOException from opening the file is reported through the error listener,
                // and the extractor is still released by the finally block.
                String realPath = VideoFileUtil.getDataPath(context, path);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MiniPlayer", "prepare path:" + realPath);
                }
                extractor.setDataSource(realPath);
            } catch (IOException e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logException("MiniPlayer", e);
                }
                ErrorListener listener = this.errorListener;
                if (listener != null) {
                    listener.onError(this, 1, 1, "An io exception occurred while reading the file");
                }
                return; // RETURN
            }

            // Select the first video track we find, ignore the rest.
            int videoTrackIndex = findVideoTrack(extractor);
            if (videoTrackIndex < 0) {
                ErrorListener listener = this.errorListener;
                if (listener != null) {
                    listener.onError(this, 1, 2, "No video track found in " + path);
                }
                return; // RETURN
            }
            extractor.selectTrack(videoTrackIndex);

            MediaFormat format = extractor.getTrackFormat(videoTrackIndex);
            // These two values are all prepare() keeps; the extractor is released before
            // returning, and runPlayback() opens the file again.
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MiniPlayer", "extractor cost time:" + TimeUtil.format(TimeUtil.now() - start));
            }
            VideoPlayer.FrameListener listener = this.progressListener;
            if (listener != null) {
                listener.onPrepared(this);
            }
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", for example 1
     * when track 0 is audio and track 1 is video, or -1 when there is none.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void play() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MiniPlayer", "play");
        }

        // Clears a barrier that an earlier failed or interrupted await may have broken, so this
        // run's two awaits can meet.
        startBarrier.reset();
        stopRequested = false;
        // A fresh thread object per call, so stop() always waits on the lock and finished flag of
        // the current run.
        playbackThread = new VideoPlayer2.PlaybackThread(this, new PlaybackCallback(this));
        if (DecoderExecutorHolder.executor == null) {
            synchronized (DecoderExecutorHolder.class) {
                if (DecoderExecutorHolder.executor == null) {
                    // No core threads, at most one thread and an unbounded queue, so playback
                    // tasks run one after another in submit order and the idle thread ends after
                    // 60 seconds.
                    DecoderExecutorHolder.executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new DecoderThreadFactory());
                }
            }
        }
        DecoderExecutorHolder.executor.execute(playbackThread);
        try {
            // Blocks until runPlayback() reaches its own await; a broken or interrupted barrier is
            // only printed and play() returns anyway.
            startBarrier.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the player back to PlaybackThread.runTask, which casts the listener to this type to
     * reach the player's state listener.
     */
    private static final class PlaybackCallback implements VideoPlayer2.PlaybackListener {
        private PlaybackCallback(@NonNull VideoPlayer2 videoPlayer) {
            this.videoPlayer = videoPlayer;
        }

        private VideoPlayer2 videoPlayer;
    }

    public interface PlaybackListener {
    }

    @Override
    public int getState() {
        return videoWidth;
    }

    @Override
    public int getPosition() {
        return videoHeight;
    }

    @Override
    public void setFrameListener(VideoPlayer.FrameListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setTimeListener(VideoPlayer.TimeListener timingListener) {
        this.timingListener = timingListener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setStateListener(VideoPlayer.StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void release() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MiniPlayer", "release");
        }
        stop();
        this.path = null;
        this.playbackThread = null;
        this.stateListener = null;
        this.errorListener = null;
    }

    @Override
    public MediaSource2 getSource() {
        return source;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setMuted(boolean muted) {
        this.looping = muted;
    }

    public static class PlaybackThread extends Task {
        public final Object lock;
        @NonNull
        public VideoPlayer2 player;
        @Nullable
        public VideoPlayer2.PlaybackListener listener;
        public boolean finished;

        @Override
        public void runTask() {
            // The finally block runs after a normal end, a stop, an early error return or an
            // exception thrown out of runPlayback.
            try {
                runPlayback(this.player);
            } finally {
                // finished is set under lock, the monitor stop() waits on, so stop() cannot miss
                // the change.
                synchronized (this.lock) {
                    this.finished = true;
                    this.lock.notifyAll();
                }

                // onComplete is raised in every one of those cases, not only when the stream
                // reached its end.
                VideoPlayer2.PlaybackListener callback = this.listener;
                if (callback != null) {
                    final VideoPlayer2 videoPlayer = ((PlaybackCallback) callback).videoPlayer;
                    VideoPlayer.StateListener listener = videoPlayer.stateListener;
                    if (listener != null) {
                        listener.onComplete(videoPlayer);
                    }
                }
            }
        }

        public PlaybackThread(@NonNull VideoPlayer2 player, @Nullable VideoPlayer2.PlaybackListener listener) {
            super("MTCameraVideo");
            this.lock = new Object();
            this.finished = false;
            this.player = player;
            this.listener = listener;
        }
    }

    public static void runPlayback(VideoPlayer2 player) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MiniPlayer", "_play");
        }
        // Must meet play() at the barrier before anything else, otherwise play() would block.
        try {
            // Wait until play() has handed the work over to this thread.
            player.startBarrier.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final String videoPath = VideoFileUtil.getDataPath(player.context, player.path);
        // A file that cannot be read is reported before any extractor or decoder is made, so there
        // is nothing to release.
        if (!new File(videoPath).canRead()) {
            ErrorListener listener = player.errorListener;
            if (listener != null) {
                listener.onError(player, 2, 2, "Unable to read " + player.path);
            }
            return; // RETURN
        }

        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        try {
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(videoPath);
            } catch (IOException e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logException("MiniPlayer", e);
                }
                ErrorListener listener = player.errorListener;
                if (listener != null) {
                    listener.onError(player, 2, 1, "Unable to read " + player.path);
                }
                return; // RETURN
            }
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                // This is not an IllegalStateException, so it passes out of the method after the
                // finally block has released the extractor.
                throw new RuntimeException("No video track found in " + player.path);
            }

            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);

            // Create a decoder for the track's MIME type that renders straight to the surface.
            String mime = format.getString(MediaFormat.KEY_MIME);
            try {
                decoder = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logException("MiniPlayer", e);
                }
                ErrorListener listener = player.errorListener;
                if (listener != null) {
                    listener.onError(player, 2, 1, "Unable to read " + player.path);
                }
                return; // RETURN
            }
            // Passing the surface makes the decoder render frames itself when releaseOutputBuffer
            // is told to render, so decodeLoop never copies pixel data.
            decoder.configure(format, player.surface, null, 0);
            decoder.start();

            player.decodeLoop(extractor, trackIndex, decoder, player.timingListener);
        } catch (IllegalStateException e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logErrorWithCause("MiniPlayer", "is stop request:" + player.stopRequested, e);
            }
        } finally {
            // stop and release each have their own try so that a failing stop still lets release,
            // and the extractor release, run.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logException("MiniPlayer", e);
                    }
                }
                try {
                    decoder.release();
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logException("MiniPlayer", e);
                    }
                }
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logException("MiniPlayer", e);
                    }
                }
            }
        }
    }

    /**
     * Decodes the selected track to the output surface until the end of the stream,
     * seeking back to the start when looping and honouring pause and stop requests.
     * <p/>
     * When a {@link SpeedController} is given, each frame is held back until its
     * presentation time has come.
     */
    public final void decodeLoop(MediaExtractor extractor, int trackIndex, MediaCodec decoder, TimeListener timingListener) {
        // Indexed by the values dequeueInputBuffer returns.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        // Zeroing startTimeNanos makes the first rendered frame set a new time base rather than
        // carry over one from an earlier run.
        if (timingListener != null) {
            SpeedController speedController = (SpeedController) timingListener;
            speedController.startTimeNanos = 0L;
            speedController.resetPending = false;
        }

        boolean inputEnded = false;
        boolean outputDone = false;
        boolean inputDone = false;
        // Holds the time the first sample was queued so the delay to the first output can be
        // logged; -1 means none has been queued yet.
        long firstInputTimeNsec = -1;
        while (!outputDone) {
            if (stopRequested) {
                Log.d("MiniPlayer", "Stop requested");
                return;
            }

            // Checked without the lock first and again under it; after a wake the timing is reset
            // so the gap spent paused is not slept off, and continue goes back to the stop check.
            if (paused) {
                synchronized (pauseLock) {
                    if (paused) {
                        try {
                            pauseLock.wait();
                            if (timingListener != null) {
                                SpeedController speedController = (SpeedController) timingListener;
                                speedController.startTimeNanos = 0L;
                                speedController.resetPending = false;
                            }
                        } catch (InterruptedException e) {
                            Log.e("MiniPlayer", "pause lock", e);
                        }
                        continue;
                    }
                }
            }

            // Feed more data to the decoder.
            if (!inputDone) {
                // Waits up to 10000 microseconds, that is 10 ms, for a free input buffer; on a
                // timeout the loop goes on to drain output.
                int inputBufIndex = decoder.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    if (firstInputTimeNsec == -1) {
                        firstInputTimeNsec = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    // Read the sample data into the ByteBuffer.  This neither respects nor
                    // updates inputBuf's position, limit, etc.
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // A negative size means the extractor has no more samples; when looping on
                    // devices that are not blocked, no end-of-stream flag is queued, so the
                    // decoder stays open for the rewound samples.
                    if (chunkSize < 0) {
                        // While looping, the end of stream is only sent to the decoder on blocked devices.
                        if (!looping || DeviceChecker.isBlockedDevice()) {
                            // End of stream -- send empty frame with EOS flag set.
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose("MiniPlayer", "sent input EOS real");
                            }
                        }
                        inputEnded = true;
                        // Feeding stops here; inputEnded then turns the next output buffer into
                        // either a loop point or the last pass.
                        inputDone = true;
                    } else {
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w("MiniPlayer", "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        long presentationTimeUs = extractor.getSampleTime();

                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);

                        extractor.advance();
                        // Cleared once a sample has been queued again after the rewind, so the
                        // following output buffers are not treated as loop points.
                        inputEnded = false;
                    }
                }
            }

            // Waits up to 10 ms for decoded output; the results handled below restart the loop
            // without releasing any buffer.
            int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER
                    || outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // no output available yet; changed buffers don't matter since we render to a Surface
                continue;
            }
            if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new format is fetched but not used, since rendering to the surface needs
                // nothing from it.
                decoder.getOutputFormat();
                continue;
            }
            if (outputBufIndex < 0) {
                throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + outputBufIndex);
            }

            // status is a valid buffer index
            if (firstInputTimeNsec != 0) {
                // Log the delay from the first buffer of input to the first buffer
                // of output.
                long nowNsec = System.nanoTime();
                Log.d("MiniPlayer", "startup lag " + ((nowNsec - firstInputTimeNsec) / 1000000.0) + " ms");
                firstInputTimeNsec = 0;
            }
            boolean doLoop = false;
            // Whichever output buffer comes first after input ended decides the outcome: without
            // looping the loop ends once this buffer is released, with looping the rewind below is
            // done.
            if (inputEnded) {
                if (looping) {
                    doLoop = true;
                } else {
                    outputDone = true;
                }
            }

            // Buffers with no data, such as the one carrying the end-of-stream flag, are released
            // without being rendered.
            boolean doRender = (bufferInfo.size != 0);

            // Hold the frame back until its presentation time has come.
            if (doRender && timingListener != null) {
                long presentationTimeUs = bufferInfo.presentationTimeUs;
                SpeedController speedController = (SpeedController) timingListener;
                // Zero marks a fresh time base, set at the start of decodeLoop and after each
                // pause; e.g. a first frame with timestamp 0 seen at wall time 1,000,000
                // microseconds stores 1,000,000 and 0 and is shown at once.
                if (speedController.startTimeNanos == 0L) {
                    // Record the starting time on the first frame.
                    speedController.startTimeNanos = System.nanoTime() / 1000L;
                    speedController.mediaTimeOffsetUs = presentationTimeUs;
                } else {
                    if (speedController.resetPending) {
                        // First frame after a loop: place it one frame interval after the previous one.
                        speedController.mediaTimeOffsetUs = presentationTimeUs - 33333L;
                        speedController.resetPending = false;
                    }

                    // Gap since the previous paced frame; e.g. 66666 with the offset at 33333
                    // gives 33333 microseconds.
                    long frameTimeUs = presentationTimeUs - speedController.mediaTimeOffsetUs;
                    if (frameTimeUs < 0L) {
                        CameraLog.logVerbose("SpeedController", "Weird, video times went backward");
                        frameTimeUs = 0L;
                    } else if (frameTimeUs == 0L) {
                        CameraLog.logVerbose("SpeedController", "Warning: current frame and previous frame had same timestamp");
                    } else if (frameTimeUs > 10000000L) {
                        CameraLog.logVerbose("SpeedController", "Inter-frame pause was " + (frameTimeUs / 1000000L) +
                                "sec, capping at 5 sec");
                        frameTimeUs = 5000000L;
                    }

                    // The previous frame's wall time plus the gap; with 1,000,000 and 33333 the
                    // frame is due at 1,033,333 microseconds.
                    long desiredSysTimeUs = speedController.startTimeNanos + frameTimeUs;
                    // Stops once within 100 microseconds of the due time, re-reading the clock
                    // after each sleep so oversleeping or early wakes are allowed for.
                    for (long timeNowUs = System.nanoTime() / 1000L; timeNowUs < desiredSysTimeUs - 100L;
                            timeNowUs = System.nanoTime() / 1000L) {
                        // Sleep in steps of at most half a second.
                        long timeToSleepUs = desiredSysTimeUs - timeNowUs;
                        if (timeToSleepUs > 500000L) {
                            // A 750,000 microsecond wait is done as 500,000 and then the rest on
                            // the next pass.
                            timeToSleepUs = 500000L;
                        }
                        try {
                            // Splits microseconds into milliseconds and nanoseconds, e.g. 1234
                            // becomes 1 ms and 234,000 ns.
                            Thread.sleep(timeToSleepUs / 1000L, (int) (timeToSleepUs % 1000L) * 1000);
                        } catch (InterruptedException ie) {
                            CameraLog.logException("SpeedController", ie);
                        }
                    }

                    // Both fields move forward by the same gap, so they stay paired on the frame
                    // just released and the next gap is measured from it.
                    speedController.startTimeNanos += frameTimeUs;
                    speedController.mediaTimeOffsetUs += frameTimeUs;
                }
            }

            // Passing true sends the frame to the surface; every output buffer index that is
            // reached here is given back.
            decoder.releaseOutputBuffer(outputBufIndex, doRender);

            if (doLoop) {
                Log.d("MiniPlayer", "Reached EOS, looping:" + doLoop);
                // Rewinds to the sync frame at or nearest the start; the flush then drops
                // everything still queued in the decoder, which must happen before new samples are
                // fed.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                decoder.flush();    // reset decoder state
                if (timingListener != null) {
                    ((SpeedController) timingListener).resetPending = true;
                }
                // Lets the feeding branch resume from the rewound extractor on the next pass.
                inputDone = false;
            }
        }
    }
}
