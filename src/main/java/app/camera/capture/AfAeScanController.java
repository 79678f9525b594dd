/*
 * Runs an autofocus scan away from the caller's thread. The constructor wraps the session, base
 * request and scan listener in one AfScanCommand. submitScan hands that same command to the
 * executor on each call, and cancelScan forwards to the command's cancel. The caller learns the
 * scan's outcome only through the ScanListener.
 */
package app.camera.capture;

import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.concurrent.Executor;

import app.camera.util2.CameraLog;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AfAeScanController {
    public Executor executor;
    public AfScanCommand scanCommand;

    public AfAeScanController(Executor executor,
                              CaptureSession captureSession,
                              CaptureRequestConfig baseRequest,
                              ValueSupplier<MeteringRectangle[]> afRegions,
                              ValueSupplier<MeteringRectangle[]> aeRegions,
                              AfScanCommand.ScanListener scanListener) {

        this.executor = executor;
        this.scanCommand = new AfScanCommand(captureSession,
                baseRequest, scanListener
        );
    }

    /**
     * Returns at once; the scan and its listener callback run on the executor's thread.
     */
    public void submitScan() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("AFAEScanController", "AFScanCommand before execute");
        }
        executor.execute(scanCommand);
    }

    public void cancelScan() {
        scanCommand.cancel();
    }
}
