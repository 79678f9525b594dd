/*
 * Connects an ImageReader to a BlockingImageBuffer. The reader's image-available callback runs on
 * the given handler and queues each newly acquired image, while nextImage blocks on the inner
 * buffer until a matching image arrives. getSurface exposes the reader's surface as a capture
 * target, and close shuts the reader and then the buffer.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renvozo.library.media.ImageBuffer;

import java.io.Closeable;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ImageReaderBuffer implements ImageBuffer, Closeable, ImageReader.OnImageAvailableListener {
    public ImageBuffer buffer;
    public ImageReader imageReader;

    public ImageReaderBuffer(ImageReader imageReader, Handler handler) {
        buffer = new BlockingImageBuffer();
        this.imageReader = imageReader;
        // Registered inside the constructor, so images may start arriving as soon as it is set.
        imageReader.setOnImageAvailableListener(this, handler);
    }

    @Override
    public void addImage(Image image) {
        buffer.addImage(image);
    }

    @Override
    public Image nextImage(CaptureResult result, ImageBuffer.ImageMatcher matcher) {
        return buffer.nextImage(result, matcher);
    }

    @Override
    public void close() {
        imageReader.close();
        // Closing the buffer also wakes any thread blocked in nextImage.
        buffer.close();
    }

    @NonNull
    public Surface getSurface() {
        return imageReader.getSurface();
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // acquireNextImage returns null when no new image is ready, and that case is skipped.
        Image image = imageReader.acquireNextImage();
        if (image != null) {
            buffer.addImage(image);
        }
    }
}
