/*
 * Callback that receives a camera CaptureResult, annotated for calling on a worker thread.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureResult;

import androidx.annotation.WorkerThread;

public interface CaptureResultCallback {
    @WorkerThread
    void onCaptureResult(CaptureResult result);
}
