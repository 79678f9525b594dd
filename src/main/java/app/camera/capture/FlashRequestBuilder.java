/*
 * Builds capture requests for a camera device and adds the AE and flash modes that match the
 * flash-mode string current when configureBuilder runs. "on" forces flash with a single firing,
 * "auto" lets AE decide, "off" runs AE without flash, and "torch" keeps AE on with the torch lit.
 * A null or unrecognised string leaves both keys untouched.
 */
package app.camera.capture;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FlashRequestBuilder extends CaptureRequestConfig {

    public ValueSupplier<String> flashModeSupplier;

    public FlashRequestBuilder(CameraDevice device, ValueSupplier<String> flashModeSupplier) {
        super(device);
        this.flashModeSupplier = flashModeSupplier;
    }

    @Override
    public void configureBuilder(CaptureRequest.Builder builder) {
        // Base settings go in first so that the flash keys below override them.
        super.configureBuilder(builder);

        String flashMode = flashModeSupplier.get();
        if (flashMode == null) return;
        switch (flashMode) {
            case "on":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                break;
            case "auto":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case "off":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case "torch":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            default:
                return;
        }
    }
}
