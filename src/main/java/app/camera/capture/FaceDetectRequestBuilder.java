/*
 * Adds a request layer whose builder hook turns on simple face detection, but only when the isMi8
 * flag is set.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class FaceDetectRequestBuilder extends CaptureRequestConfig {

    /**
     * Computed once at class load; the model comparison is exact and case-sensitive.
     */
    public static boolean isMi8 = Build.MODEL.contentEquals("MI 8");

    public FaceDetectRequestBuilder(CaptureRequestConfig captureRequestConfig) {
        super(captureRequestConfig);
    }

    @Override
    public void configureBuilder(CaptureRequest.Builder builder) {
        super.configureBuilder(builder);

        if (isMi8) {
            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        }


    }
}
