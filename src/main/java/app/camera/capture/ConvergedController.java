/*
 * Starts a photo capture. configure builds a ConvergedImageCapture from the session and configs.
 * takeJpegPicture stamps the JPEG orientation onto the capture config and hands that runnable to
 * the executor. The controller listens to the sequence itself, forwards each event to the listener
 * given to configure, and plays the capture sound after completion when asked. configure must run
 * first.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.camera.util2.CameraLog;
import app.camera.util2.MediaActionSoundHelper;

import java.util.concurrent.Executor;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ConvergedController implements ConvergedImageCapture.Listener {

    public CaptureRequestConfig config;
    public ConvergedImageCapture converger;
    public Executor executor;
    public ConvergedImageCapture.Listener listener;
    public ValueSupplier<String> flashModeSupplier;
    public ValueSupplier<Boolean> aeLockedSupplier;
    public boolean jpegPending = false;



    public ConvergedController(Executor executor, ValueSupplier<String> flashModeSupplier, ValueSupplier<Boolean> aeLockedSupplier){
        this.flashModeSupplier = flashModeSupplier;
        this.executor = executor;
        this.aeLockedSupplier = aeLockedSupplier;
    }

    public void configure(CaptureSession session,
                          CaptureRequestConfig captureConfig, CaptureRequestConfig repeatConfig,
                          CaptureResultCallback callback, ConvergedImageCapture.Listener listener){

        this.config = captureConfig;
        this.listener = listener;


        // Created with false; it is the afNeeded value the sequence checks before an autofocus
        // scan.
        ValueHolder<Boolean> afNeeded = new ValueHolder<>(false);
        // Re-evaluated each time the sequence asks. It returns false while AE is locked; otherwise
        // it returns true only for flash mode "on" or "auto", so "off" or null gives false.
        ValueSupplier<Boolean> aeNeeded = new ValueSupplier<Boolean>() {
            @Override
            public Boolean get() {

                boolean isAeLocked = aeLockedSupplier.get();

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(" ConvergedController", "take photos without exposure, ae locked:" + isAeLocked);
                }

                if (isAeLocked){
                    return false;
                }

                String flashMode = flashModeSupplier.get();
                return "on".equals(flashMode) || "auto".equals(flashMode);
            }
        };
        // Created with true; the sequence reads it to choose between restoring the preview and
        // stopping the repeating request.
        ValueHolder<Boolean> retry = new ValueHolder<>(true);
        converger = new ConvergedImageCapture(session, repeatConfig
                , captureConfig, callback, this, aeNeeded, afNeeded,retry);
    }

    @Override
    public void onCaptureStarted2() {
        listener.onCaptureStarted2();

    }

    @Override
    public void onCaptureFinished(boolean success) {
        listener.onCaptureFinished(success);
    }

    @Override
    public void onCaptureCompleted2() {
        listener.onCaptureCompleted2();
        // Set from playSound in takeJpegPicture; the sound follows the listener's own completion
        // handling.
        if (jpegPending){
            notifyCaptureDone();
        }
    }

    public void takeJpegPicture(int orientation, boolean playSound){


        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(" ConvergedController", "takeJpegPicture before execute: ");
        }
        jpegPending = playSound;
        // Appends a new entry on each call. Entries apply in order, so after calls with 90 then
        // 270 the request carries 270.
        config.setParameter(CaptureRequest.JPEG_ORIENTATION, orientation);
        executor.execute(converger);

    }

    public final void notifyCaptureDone(){

        MediaActionSoundHelper.getInstance().playCaptureSound();

    }

    public void onIdle(){

    }



}
