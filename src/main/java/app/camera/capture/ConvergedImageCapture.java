/*
 * Runs one still capture as a blocking sequence: an optional autofocus scan, an optional AE
 * precapture, then a TEMPLATE_STILL_CAPTURE request whose result goes to the result callback. The
 * AF and AE steps each switch the repeating request to a child of lockConfig and send a one-shot
 * trigger, then wait on a listener attached to both. run waits for a result set by a callback on
 * the session's handler, so it belongs on an executor thread, not that handler's.
 */
package app.camera.capture;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.camera.util2.CameraLog;

import com.renvozo.library.media.ResultFuture;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ConvergedImageCapture implements Runnable {

    private static final String TAG = "ConvergedImageCapture";
    public CaptureRequestConfig captureConfig;
    public CaptureRequestConfig repeatConfig;
    /**
     * Child of repeatConfig with AUTO control mode, continuous-picture AF and both triggers IDLE.
     * The AF and AE steps layer their configs on it, so a START trigger appears only on the
     * one-shot request.
     */
    public CaptureRequestConfig lockConfig;
    public CaptureResultCallback resultReceiver;
    public CaptureSession session;
    public ValueSupplier<Boolean> aeNeeded;
    public ValueSupplier<Boolean> afNeeded;
    public Listener listener;
    public ValueSupplier<Boolean> retryOnFailure;


    public ConvergedImageCapture(CaptureSession session, final CaptureRequestConfig repeat,
                          CaptureRequestConfig capture, CaptureResultCallback callback,
                          Listener listener, ValueSupplier<Boolean> aeNeeded, ValueSupplier<Boolean> afNeeded, ValueSupplier<Boolean> retry){
        this.session = session;
        resultReceiver = callback;
        this.listener = listener;
        this.aeNeeded = aeNeeded;
        this.afNeeded = afNeeded;
        retryOnFailure = retry;
        captureConfig = capture;
        repeatConfig = repeat;
        lockConfig = withIdleControls(repeat);

    }



    /**
     * Returns a new child layer and leaves requestConfig unchanged. Later settings on
     * requestConfig still flow through, because the child builds from it.
     */
    public static CaptureRequestConfig withIdleControls(@NonNull CaptureRequestConfig requestConfig){

        CaptureRequestConfig lockConfig = new CaptureRequestConfig(requestConfig);
        lockConfig.setParameter(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        lockConfig.setParameter(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        lockConfig.setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        lockConfig.setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        return lockConfig;

    }


    // cancels pending AF/AE triggers and restores the repeating request
    public final void captureWithTriggers(){
        // Layered on repeatConfig, so this one-shot request is the normal preview plus at most the
        // two cancel triggers.
        CaptureRequestConfig config = new CaptureRequestConfig(repeatConfig);

        if (afNeeded.get()){
            config.setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        }

        // The AE precapture cancel value exists only from API 23 (M), so older devices get just
        // the AF cancel.
        if (aeNeeded.get() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            config.setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
        }

        try {
            // The cancel frame is queued before the plain repeatConfig takes over the repeating
            // slot again.
            session.capture(CameraDevice.TEMPLATE_PREVIEW, config);
            session.setRepeating(CameraDevice.TEMPLATE_PREVIEW, repeatConfig);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void runAePrecapture(){
        AeConvergenceWaiter waiter = new AeConvergenceWaiter();

        // The chain runs precaptureConfig, then lockConfig, then repeatConfig, so START overrides
        // lockConfig's IDLE for this request only.
        CaptureRequestConfig precaptureConfig = new CaptureRequestConfig(lockConfig);
        precaptureConfig.setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        // The waiter is attached to both the trigger request and the repeating frames, so it sees
        // results from each.
        precaptureConfig.addCallback(CaptureCallbacks.fromListener(waiter));


        CaptureRequestConfig stillConfig = new CaptureRequestConfig(lockConfig);
        stillConfig.addCallback(CaptureCallbacks.fromListener(waiter));

        try {
            // The repeating request is switched first, so the frames around the trigger carry idle
            // triggers and the waiter's callback.
            session.setRepeating(CameraDevice.TEMPLATE_PREVIEW, stillConfig);
            session.capture(CameraDevice.TEMPLATE_PREVIEW, precaptureConfig);
            // The returned value is discarded; unlike the AF scan, this wait has no timeout.
            waiter.isAeConverged();
        } catch (CameraAccessException | InterruptedException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void runAfScan(){

        AfResultListener listener = new AfResultListener();


        CaptureRequestConfig afTrigger = new CaptureRequestConfig(lockConfig);
        afTrigger.setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        afTrigger.addCallback(CaptureCallbacks.fromListener(listener));

        CaptureRequestConfig afScan = new CaptureRequestConfig(lockConfig);
        afScan.addCallback(CaptureCallbacks.fromListener(listener));

        try {
            session.setRepeating(CameraDevice.TEMPLATE_PREVIEW, afScan);
            session.capture(CameraDevice.TEMPLATE_PREVIEW, afTrigger);
            try {
                // Waits at most one second; on timeout the sequence logs and carries on to AE and
                // the still capture regardless.
                listener.awaitFocusLocked(1000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                CameraLog.logVerbose("ConvergedImageCapture", "wait for af time out");
            }
        } catch (CameraAccessException | InterruptedException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run(){


        if (CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG, "start capture command before af " + afNeeded.get());
        }

        if (afNeeded.get()){
            runAfScan();
        }


        if (CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG, "af complete , before ae " + aeNeeded.get());
        }

        if (aeNeeded.get()){

            runAePrecapture();

        }

        if (CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG, "ae complete , before capture ");
        }


        try {

            final ResultFuture<TotalCaptureResult> resultFuture = new ResultFuture<>();
            // A fresh child per run, so the callback added below never accumulates on
            // captureConfig across runs.
            CaptureRequestConfig stillConfig = new CaptureRequestConfig(captureConfig);

            stillConfig.addCallback(new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);

                    CameraLog.logVerbose(TAG, "onCaptureCompleted " + result);

                    // The listener hears completion before the future is filled, so
                    // ConvergedController plays its sound before run reports onCaptureFinished.
                    listener.onCaptureCompleted2();

                    resultFuture.setResult(result);
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);

                    CameraLog.logVerbose(TAG, "onCaptureFailed " + failure);
                    // Null marks failure; run turns it into onCaptureFinished(false) without
                    // calling the result callback.
                    resultFuture.setResult(null);
                }

                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);

                    listener.onCaptureStarted2();
                    CameraLog.logVerbose(TAG, "onCaptureStarted");

                }
            });

            session.capture(CameraDevice.TEMPLATE_STILL_CAPTURE, stillConfig);

            TotalCaptureResult result = resultFuture.get();

            boolean success;

            if (result != null){
                CameraLog.logVerbose(TAG, "Capture Success!");
                // Runs on this thread, so an exception from the result callback lands in the catch
                // below and the capture is reported as failed.
                resultReceiver.onCaptureResult(result);
                success = true;
            }else {
                CameraLog.logVerbose(TAG, "Capture Failed!");
                success = false;
            }

            listener.onCaptureFinished(success);

        } catch (Exception e) {
            CameraLog.logErrorWithCause(TAG, "Capture Failed!", e);
            listener.onCaptureFinished(false);
        }finally {
            // Runs after success, failure or exception. True re-sends the cancel triggers and
            // restores the preview; false stops the repeating request.
            if (retryOnFailure.get()){
                captureWithTriggers();
            }else {
                try {
                    session.stopRepeating();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * onCaptureStarted2 and onCaptureCompleted2 come from camera callbacks on the session's
     * handler. onCaptureFinished comes from the thread running run, and is true only when a result
     * was received and delivered.
     */
    public interface Listener{

        void onCaptureStarted2();

        void onCaptureFinished(boolean success);

        void onCaptureCompleted2();

    }


}
