/*
 * Runs one autofocus scan on the capture session and reports how it ended. run resets autofocus
 * with a single CANCEL capture placed between two repeating IDLE requests. It then sends a single
 * START capture and waits up to 3000 ms on an AfResultListener, which is attached to the second
 * repeating request and to START. The outcome goes to the ScanListener. cancel reaches the scan in
 * progress only through pendingResult, which run sets at its start and clears in its finally
 * block.
 */
package app.camera.capture;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.camera.util2.CameraLog;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AfScanCommand implements Runnable {
    /**
     * Listener of the scan now running, or null between runs; cancel reads it from another thread.
     */
    public AfResultListener pendingResult;
    public CaptureSession captureSession;
    public CaptureRequestConfig baseRequest;
    public ScanListener resultListener;

    public AfScanCommand(CaptureSession captureSession, CaptureRequestConfig baseRequest, ScanListener resultListener) {
        this.captureSession = captureSession;
        this.baseRequest = baseRequest;
        this.resultListener = resultListener;
    }

    public interface ScanListener {
        void onScanComplete(boolean success);
    }

    /**
     * The three builders differ only in the AF trigger value. Each starts a new config from
     * baseRequest and forces CONTROL_MODE and AF mode to AUTO; a null listener attaches no
     * callback.
     */
    public final CaptureRequestConfig buildIdleTriggerRequest(@Nullable AfResultListener listener) {
        CaptureRequestConfig config = new CaptureRequestConfig(baseRequest);
        if (listener != null) {
            config.addCallback(ResultCallbacks.create(listener));
        }
        config.setParameter(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        config.setParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        config.setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        return config;
    }


    /**
     * Unlike the other two builders this one has no null check, and run always passes its
     * listener.
     */
    public final CaptureRequestConfig buildStartTriggerRequest(AfResultListener listener) {
        CaptureRequestConfig config = new CaptureRequestConfig(baseRequest);
        config.addCallback(ResultCallbacks.create(listener));
        config.setParameter(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        config.setParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        config.setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        return config;
    }

    public final CaptureRequestConfig buildCancelTriggerRequest(@Nullable AfResultListener listener) {
        CaptureRequestConfig config = new CaptureRequestConfig(baseRequest);
        if (listener != null) {
            config.addCallback(ResultCallbacks.create(listener));
        }
        config.setParameter(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        config.setParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        config.setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        return config;
    }

    @Override
    public void run() {
        if (CameraLog.isEnabled())
            CameraLog.logVerbose("AFScanCommand", "AFScanCommand start");
        // This local shadows the resultListener field, which is why the ScanListener is reached
        // through this.resultListener below.
        AfResultListener resultListener = new AfResultListener();
        // Published before any request is sent, so cancel can reach it as soon as the scan begins.
        pendingResult = resultListener;

        try {
            //设置AF_TRIGGER_IDLE
            CaptureRequestConfig idleRequest = buildIdleTriggerRequest(null);
            // The repeating request carries IDLE first, so the frames that follow the one-shot
            // CANCEL do not repeat a trigger.
            captureSession.setRepeating(1, idleRequest);
            //取消AF_TRIGGER为CANCEL
            CaptureRequestConfig cancelRequest = buildCancelTriggerRequest(null);
            // CANCEL resets the AF routine, so the START below begins a fresh scan.
            captureSession.capture(1, cancelRequest);
            //设置AF_TRIGGER_IDLE
            CaptureRequestConfig idleRequest2 = buildIdleTriggerRequest(resultListener);
            // This repeating request carries the listener, so frames after START keep reporting AF
            // state until the filter accepts one.
            captureSession.setRepeating(1, idleRequest2);
            //设置AF_TRIGGER_START
            CaptureRequestConfig startRequest = buildStartTriggerRequest(resultListener);
            // START is sent as a single capture, and the repeating IDLE request carries on after
            // it.
            captureSession.capture(1, startRequest);

            boolean afCompleted;
            //等待AF结果
            try {
                // Waits 3000 ms at most.
                afCompleted = resultListener.awaitFocusLocked(3000, TimeUnit.MILLISECONDS);
                if (CameraLog.isEnabled())
                    CameraLog.logVerbose("AFScanCommand", "AFScanCommand complete");

            } catch (TimeoutException e) {
                // A scan that times out is still reported to the ScanListener as a success (true).
                afCompleted = true;
                CameraLog.logVerbose("AFScanCommand", "af command time out");
                if (CameraLog.isEnabled())
                    CameraLog.logVerbose("AFScanCommand", "AFScanCommand TimeoutException");
            }

            if (this.resultListener != null) {
                this.resultListener.onScanComplete(afCompleted);
            }
        } catch (CameraAccessException | InterruptedException | IllegalStateException ex) {
            if (CameraLog.isEnabled())
                ex.printStackTrace();
            // Any of the caught failures is reported as false.
            if (this.resultListener != null) {
                this.resultListener.onScanComplete(false);
            }
        } finally {
            // Cleared on every exit path, so a later cancel cannot touch a finished scan's
            // listener.
            pendingResult = null;
        }
    }

    /**
     * Has an effect only while run is waiting; any exception thrown while cancelling is logged and
     * swallowed.
     */
    public void cancel() {
        if (CameraLog.isEnabled())
            CameraLog.logVerbose("AFScanCommand", "cancel AFScanCommand");
        try {
            AfResultListener pending = pendingResult;
            if (pending != null) {
                pending.cancel();
            }
        } catch (Exception ignore) {
            if (CameraLog.isEnabled())
                CameraLog.logWarnException("AFScanCommand", ignore);
        }
    }


}
