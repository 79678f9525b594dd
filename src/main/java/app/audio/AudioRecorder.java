/*
 * Records audio with AudioRecord on one shared worker thread, hands each read buffer to a
 * RecordListener, and reports lifecycle events to that listener on the main thread. startRecord
 * moves state from 0 to 1, queues the recorder on sExecutor and posts a timeout message. run()
 * then clears the timeout, opens the AudioRecord, confirms the first reads on some device models
 * and loops through readBuffer and deliverBuffer while state is 3 or 6. stopRecord and pause
 * change the shared atomic state from the caller's thread, and lock parks and wakes a paused
 * worker.
 */
package app.audio;

import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AudioRecorder<Buffer> implements Runnable, Handler.Callback {
    /**
     * Guards pausing. pause() writes state 6 under this lock, and stopRecord notifies it to wake
     * a paused worker.
     */
    public final Object lock = new Object();
    @NonNull
    public final String tag;
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public int audioSource;
    public int bufferSize;
    /**
     * Created by run() and released in its finally block; it stays null until run() reaches the
     * constructor.
     */
    public AudioRecord audioRecord;
    @NonNull
    public final RecordListener<Buffer> callback;
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    @NonNull
    public final AtomicInteger state = new AtomicInteger(0);

    public long startTime;
    public long stopTime;
    /**
     * Message code for the start timeout. Both run() and stopRecord remove it.
     */
    private static final int WHAT_TIME_OUT = 135790;
    /**
     * No core threads, at most one worker and a queue of one, so one recorder runs while at most
     * one waits; an idle worker exits after 5 seconds, and a third submission goes to the
     * rejection handler.
     */
    public static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(0, 1,
            5L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(1),
            new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "MTAudioRecorderThread");
                }
            },
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    if (executor.isShutdown()) {
                        return;
                    }
                    // Replace the waiting recorder with the new one and cancel the replaced one.
                    AudioRecorder recorder = (AudioRecorder) executor.getQueue().poll();
                    executor.execute(r);
                    if (null != recorder) {
                        cancel(recorder);
                    }
                }
            });

    public interface RecordListener<Buffer> {

        @MainThread
        void onCancel();

        @MainThread
        void onStart();

        @MainThread
        void onTimeout();

        @MainThread
        void onError();

        @MainThread
        void onStop();

        /**
         * Called directly on the worker thread with the single buffer that run() allocates and
         * reuses for every read, so data kept past the call must be copied.
         */
        @WorkerThread
        void onBuffer(Buffer rawAudio, int validLength);
    }

    public static void cancel(AudioRecorder recorder) {
        recorder.onCancel();
    }

    public static RecordListener callbackOf(AudioRecorder recorder) {
        return recorder.callback;
    }

    public static AudioRecorder<byte[]> createWithBufferSize(final int audioSource,
            final int sampleRate, final int channelConfig, final int audioFormat, final int bufferSize,
            @NonNull RecordListener<byte[]> listener) {

        return new AudioRecorder<byte[]>(audioSource, sampleRate, channelConfig, audioFormat, bufferSize, listener) {
            @Override
            public byte[] allocateBuffer(int bufferSize) {
                return new byte[bufferSize];
            }

            // The count is AudioRecord.read's result, negative on error, and run() passes it
            // unchanged to onBuffer as validLength.
            @Override
            public int readBuffer(AudioRecord audioRecord, byte[] bytes, int bufferSize) {
                return audioRecord.read(bytes, 0, bufferSize);
            }
        };
    }

    public static AudioRecorder<byte[]> create(int audioSource, int sampleRate,
            int channelConfig, int audioFormat, @NonNull RecordListener<byte[]> callback) {
        return createWithBufferSize(audioSource, sampleRate, channelConfig, audioFormat,
                AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat), callback);
    }

    public AudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat,
            int bufferSize, @NonNull RecordListener<Buffer> callback) {
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.callback = callback;
        this.tag = buildTag();
    }

    /**
     * A default toString such as "X@1a2b" yields "Instance[1a2b]"; without '@', indexOf returns -1
     * and the whole string is kept.
     */
    public final String buildTag() {
        try {
            final String simpleName = toString();
            int atSymbolIndex = simpleName.indexOf("@");
            return "Instance[" + simpleName.substring(atSymbolIndex + 1) + "]";
        } catch (Exception e) {
            e.printStackTrace();
            return "UNKNOWN";
        }
    }

    /**
     * True when the first length2 bytes are all zero; a length2 of zero or below, such as a
     * negative read result, counts as silent.
     */
    public final boolean isSilent(byte[] buffer2, int length2) {
        for (int k = 0; k < length2; k++) {
            if (buffer2[k] != 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * Called once per run() to create the buffer that every loop read reuses.
     */
    public abstract Buffer allocateBuffer(int bufferSize);

    public abstract int readBuffer(AudioRecord audioRecord, Buffer buffer, int bufferSize);

    public final void onCancel() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordCancel() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    /**
     * Acts only while state is still 1, before run() has moved it on, and removing the recorder
     * keeps a queued one from running after its timeout. Returning false lets the Handler's own
     * handleMessage see the message too.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_TIME_OUT) {
            if (state.get() == 1) {
                sExecutor.remove(AudioRecorder.this);
                onTimeout();
            }
        }
        return false;
    }

    public final void onError() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordError() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    /**
     * Only 2 becomes 3: a 4 from stopRecord or a 6 from pause is kept, so a stop before start
     * skips the read loop and goes straight to stopping.
     */
    public final void onStart() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordStart() called: It takes " +
                (System.currentTimeMillis() - startTime) + "ms to start record audio.");
        if (state.get() == 2) {
            state.set(3);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    public final void onStop() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordStop() called: It takes " +
                (System.currentTimeMillis() - stopTime) + "ms to stop record audio.");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStop();
            }
        });
    }

    public final void onTimeout() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordTimeout() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        });
    }

    public final void deliverBuffer(final Buffer buffer, final int length) {
        callback.onBuffer(buffer, length);
    }

    /**
     * If called before run() moves state past 1, state 6 skips the 1 to 2 and 2 to 3 steps and the
     * worker parks on its first loop pass.
     */
    public void pause() {
        synchronized (lock) {
            state.set(6);
        }
    }

    /**
     * The timeout is measured from this call, so time spent waiting in the executor queue counts
     * toward it.
     */
    public void startRecord(final long timeoutMills) {
        Log.d("MTAudioRecorder", tag + " startRecord() called with: timeout = [" + timeoutMills + "]");
        if (state.get() == 0) {
            startTime = System.currentTimeMillis();
            state.set(1);
            // If the worker starts before the message is sent, its removeMessages comes too early,
            // but handleMessage ignores the late timeout once state has left 1.
            sExecutor.execute(this);
            Message msg = Message.obtain();
            msg.what = WHAT_TIME_OUT;
            handler.sendMessageDelayed(msg, timeoutMills);
        }
    }

    public void stopRecord() {
        Log.d("MTAudioRecorder", tag + " stopRecord() called");
        stopTime = System.currentTimeMillis();
        int currentState = state.get();
        // From 2, 3 or 6 the worker is told to end its loop; it then stops AudioRecord and reports
        // onStop itself.
        if (currentState == 2 || currentState == 3 || currentState == 6) {
            state.set(4);
        } else if (currentState != 4 && currentState != 5) {
            // Otherwise, unless already stopping or finished, the recorder finishes here: a queued
            // recorder is removed before it runs, and the cancel is reported now.
            state.set(5);
            sExecutor.remove(this);
            handler.removeMessages(WHAT_TIME_OUT);
            onCancel();
        }
        // Wakes a worker parked by pause; it still does one more read and delivery before the loop
        // check sees 4 and exits.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        handler.removeMessages(WHAT_TIME_OUT);
        try {
            // State 5 here means the recorder was cancelled or timed out while queued.
            if (state.get() == 5) {
                return;
            }
            if (state.get() == 1) {
                state.set(2);
            }

            // The constructor throws IllegalArgumentException for invalid settings, such as a
            // negative size from getMinBufferSize, which the catch reports as onError.
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                    audioFormat, bufferSize);

            boolean isInitSuccess = audioRecord.getState()
                    == AudioRecord.STATE_INITIALIZED;
            boolean isReadyToRecord = false;
            if (isInitSuccess) {
                audioRecord.startRecording();
                isReadyToRecord = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            }
            if (!isInitSuccess || !isReadyToRecord) {
                onError();
                return;
            }

            // A byte array used only for the start checks below; the first read's data is never
            // delivered.
            byte[] audioBuffer = new byte[bufferSize];

            boolean isRead = false;
            int readBufferLength = audioRecord.read(audioBuffer, 0, audioBuffer.length);

            // Some devices need an extra check that the recorder really delivers data.
            switch (Build.MODEL) {
                // These three models need one further read that returns a positive count before
                // recording counts as started.
                case "A0001":
                case "HUAWEI TAG-TL00":
                case "PLK-UL00":
                    readBufferLength = audioRecord.read(audioBuffer, 0, bufferSize);
                    if (readBufferLength > 0) {
                        onStart();
                    } else {
                        onError();
                        return;
                    }
                    break;
                // These two models read up to 10 times until a buffer is not all zero; if all 10
                // are silent, i ends at 10, isRead is false and onError is reported.
                case "Meitu M4":
                case "Meitu M4s":
                    int i = 0;
                    for (; i < 10; i++) {
                        readBufferLength = audioRecord.read(audioBuffer, 0, bufferSize);
                        if (!isSilent(audioBuffer, readBufferLength)) {
                            break;
                        }
                    }
                    isRead = i < 10;
                    if (isRead) {
                        onStart();
                    } else {
                        onError();
                        return;
                    }
                    break;
                case "A31":
                    readBufferLength = audioRecord.read(audioBuffer, 0, bufferSize);
                    onStart();
                    break;
                default:
                    onStart();

            }

            Buffer buffer = allocateBuffer(bufferSize);
            // A 4 from stopRecord or a 5 ends the loop; 6 keeps it going so a paused worker can
            // park inside.
            while (state.get() == 3 || state.get() == 6) {
                synchronized (lock) {
                    // Checked under the lock, so a notify from stopRecord cannot slip in between
                    // this check and the wait.
                    if (state.get() == 6) {
                        Log.d("MTAudioRecorder", "Pause audio record.");
                        lock.wait();
                    }
                }
                readBufferLength = readBuffer(audioRecord, buffer, bufferSize);
                deliverBuffer(buffer, readBufferLength);
            }
            audioRecord.stop();
            onStop();

        } catch (Exception e) {
            e.printStackTrace();
            onError();
        } finally {
            // Runs on every exit, including the early returns after onError.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }

    }
}
