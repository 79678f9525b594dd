/*
 * Tests for HardwareVideoRecorder, each built by newRecorder with a callback that stores the
 * onStarted VideoFile in finished and logs onError and onFinished calls into events. The first
 * case sets up an AudioProcessor and the recorder on one DeviceWrapper and sets the recorder's
 * start fields directly. It then sends it model-loaded notices, waits on the encoder's state, and
 * checks the written file once finishRecording ends. The second case starts with a null output
 * path and expects only the prepare error. Both cases poll through waitFor, which keeps running
 * main-looper work while background threads go on.
 */
package app.camera.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.annotation.Nullable;

import app.camera.dispatch.DeviceWrapper;
import camera.params.CameraSize;
import g.p.g.p.t.buffer.state.ImageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The hardware recorder, with the microphone's audio processor, records to a file. A
 * start waits for the model load that matches it, the processor's microphone data goes to the
 * encoder, and a stop before the first video frame is served by the recorder's deferred stop; the
 * callbacks then hear of the finished file.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareVideoRecorderTest {

    /**
     * Gets "error:" and "step:" entries; the first case asserts it stays empty, so neither onError
     * nor onFinished may fire there.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null until onStarted runs; the second case asserts it is still null after the failed
     * start.
     */
    private VideoFile finished;

    private HardwareVideoRecorder newRecorder(Application app) {
        HardwareVideoRecorder.Builder builder = new HardwareVideoRecorder.Builder();
        builder.setCallback(new VideoRecorder.AbstractRecordCallback() {
            @Override
            public void onTimeUpdate(long time) {
            }

            @Override
            public void onStarted(VideoFile info) {
                finished = info;
            }

            @Override
            public void onError(String error) {
                events.add("error:" + error);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage, @Nullable Exception exception, String detail) {
            }

            @Override
            public void onStopped(long time) {
            }

            @Override
            public void onFinished(String path, String tag, String extra) {
                events.add("step:" + path);
            }
        });
        // The cast gives the tests HardwareVideoRecorder's own fields: startInfo, pendingTask,
        // recording, recordState and encoder.
        return (HardwareVideoRecorder) builder.build();
    }

    /**
     * Polls with a 60-second real-time limit and fails with "timed out" once past it.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 50 ms of virtual time so posted callbacks run, then
            // sleeps 10 ms of real time so the encoder and audio threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void recordsMicrophoneToFileAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the processor is built and started, so a permission check does not stop
        // the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final HardwareVideoRecorder recorder = newRecorder(app);
        final AudioProcessor audio = new AudioProcessor.Builder().build();
        recorder.setAudioProcessor(audio);
        DeviceWrapper session = new DeviceWrapper(app);
        audio.onCreate(session, null);
        recorder.onCreate(session, null);
        recorder.onBoundsChanged(new CameraSize(640, 480));
        audio.startRecord();

        final File file = new File(app.getCacheDir(), "record.mp4");
        // Set directly rather than through onStartRecord, so the start depends only on which model
        // load arrives: it waits for the "video" pendingTask.
        recorder.startInfo = new VideoRecorder.TrackInfo(file.getPath(), true, null);
        recorder.pendingTask = new ImageState("video");
        recorder.recording = true;
        // A load of another model does not start; the matching one does.
        recorder.onModelLoaded(new ImageState("other"));
        // The "other" load leaves recordState at 0, so nothing started.
        assertEquals(0, recorder.recordState.get());
        // Set again so the matching load sees the same starting flag as the first load did.
        recorder.recording = true;
        recorder.onModelLoaded(new ImageState("video"));
        assertEquals(2, recorder.recordState.get());
        // Recording only counts as working once the encoder runs and has received microphone
        // bytes.
        waitFor(() -> recorder.encoder.recording && recorder.encoder.audioBytes > 0);

        // Called before any video frame has reached the encoder.
        recorder.finishRecording();
        waitFor(() -> finished != null);
        audio.stopRecord();
        recorder.onDestroy(session);

        assertEquals(file.getPath(), finished.getPath());
        assertTrue(file.length() > 0);
        // After the stop, recordState is back at 0, the same value as before any start.
        assertEquals(0, recorder.recordState.get());
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void startWithoutOutputPathFailsWithItsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final HardwareVideoRecorder recorder = newRecorder(app);
        recorder.setAudioProcessor(new AudioProcessor.Builder().build());
        DeviceWrapper session = new DeviceWrapper(app);
        recorder.onCreate(session, null);

        // A null path is enough for the start to fail; no permission or bounds are set up in this
        // case.
        recorder.onStartRecord(new VideoRecorder.TrackInfo(null, true, null));
        waitFor(() -> !events.isEmpty());
        recorder.onDestroy(session);

        // The exact string shows a single error and no "step:" entry.
        assertEquals("[error:PREPARE_ERROR_ILLEGAL_OUTPUT_FILE_PATH]", events.toString());
        assertEquals(0, recorder.recordState.get());
        assertNull(finished);
    }
}
