/*
 * Turns a capture result into image bytes. It fetches the Image matching the result from the image
 * reader, copies the first plane into a byte array, closes the image and posts the bytes to the
 * callback on the given Handler. Any exception here propagates to the caller of onCaptureResult.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.camera.util2.CameraLog;

import com.renvozo.library.media.CaptureImageReader;

import java.nio.ByteBuffer;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class SimpleImageReceiver implements CaptureResultCallback{

    public CaptureImageReader imageReader;
    public ImageCallback callback;
    public Handler handler;

    public SimpleImageReceiver(Handler handler, @NonNull CaptureImageReader imageReader, @NonNull ImageCallback callback){
        this.imageReader = imageReader;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onCaptureResult(final CaptureResult result) {
        CameraLog.logVerbose("SimpleImageReceiver", "receive captureResult");
        final Image image = imageReader.acquireImage(result,new CaptureImageReader.Options());

        CameraLog.logVerbose("SimpleImageReceiver", "image get success");

        // Only plane 0 is copied, which for a single-plane format such as JPEG holds all the data.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // The plane buffer is invalid once the image closes, so the copy must come first.
        image.close();

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onImageReady(bytes);
            }
        });

    }

    public interface ImageCallback {

        void onImageReady(byte[] bytes);
    }
}
