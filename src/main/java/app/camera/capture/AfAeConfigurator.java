/*
 * Adds focus, metering-region, exposure-compensation and AE-lock settings on top of a base capture
 * request. The values are read from suppliers each time configureBuilder runs, so every built
 * request uses their current values. setSuppliers must be called first, because until then the
 * supplier fields are null and configureBuilder throws NullPointerException. A focus lock
 * overrides the requested focus mode, and either lock turns on CONTROL_AE_LOCK.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AfAeConfigurator extends CaptureRequestConfig {
    public ValueSupplier<String> focusModeSupplier;
    public ValueSupplier<MeteringRectangle[]> afRegionsSupplier;
    public ValueSupplier<MeteringRectangle[]> aeRegionsSupplier;
    public ValueSupplier<Integer> exposureSupplier;
    public ValueSupplier<Boolean> aeLockSupplier;
    public ValueSupplier<Boolean> focusLockSupplier;
    public CameraInfoImpl2 cameraInfo;

    public AfAeConfigurator(CaptureRequestConfig baseRequest) {
        super(baseRequest);
    }

    @Override
    public void configureBuilder(CaptureRequest.Builder builder) {
        // Base settings go in first so that the keys set below override them.
        super.configureBuilder(builder);

        String mode = focusModeSupplier.get();
        MeteringRectangle[] aeRegions = aeRegionsSupplier.get();
        MeteringRectangle[] afRegions = afRegionsSupplier.get();

        // Both lock suppliers must return non-null, since a null Boolean throws on unboxing here
        // and again in the AE-lock check. With focus locked, AF mode becomes AUTO only when camera
        // info is present and reports autofocus; otherwise no AF mode is set here, and the mode
        // string is ignored.
        if (focusLockSupplier.get()) {
            if (cameraInfo != null && cameraInfo.isAutoFocusSupported()) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            }
        } else if (!TextUtils.isEmpty(mode)) {
            // Reached only when focus is not locked; a null or empty mode sets no AF mode.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraInfoImpl2.parseFocusMode(mode));
        }

        if (aeRegions != null) {
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRegions);
        }

        // A "fixed" focus mode gets no AF regions, though AE regions above are still applied.
        if (afRegions != null && !"fixed".equals(mode)) {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
        }

        // Always set, whether or not any lock or region applies.
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureSupplier.get());
        // Only ever sets the lock to true; with both locks off, CONTROL_AE_LOCK keeps whatever the
        // base settings gave it.
        if (focusLockSupplier.get() || aeLockSupplier.get()) {
            builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        }
    }

    /**
     * Replaces all six suppliers and the camera info at once; a null cameraInfo only stops the
     * focus lock from switching AF mode to AUTO.
     */
    public void setSuppliers(ValueSupplier<String> focusMode,
                             ValueSupplier<MeteringRectangle[]> afRegions,
                             ValueSupplier<MeteringRectangle[]> aeRegions,
                             ValueSupplier<Integer> exposure,
                             ValueSupplier<Boolean> aeLock,
                             ValueSupplier<Boolean> focusLock, CameraInfoImpl2 cameraInfo) {

        this.focusModeSupplier = focusMode;
        this.afRegionsSupplier = afRegions;
        this.aeRegionsSupplier = aeRegions;
        this.exposureSupplier = exposure;
        this.aeLockSupplier = aeLock;
        this.focusLockSupplier = focusLock;
        this.cameraInfo = cameraInfo;
    }
}
