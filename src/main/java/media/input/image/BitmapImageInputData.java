/*
 * Image input backed by an Android Bitmap. The width and height given to the base class are read
 * from the bitmap at construction, and the pixel methods copy its pixels into buffers: a heap
 * buffer for texture upload, and direct buffers for ByteImage results. release drops the bitmap
 * reference after clearing the base flag, and isValid is false from then on.
 */
package media.input.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.camera.util2.BitmapUtils;
import app.camera.util2.CameraLog;
import g.p.g.p.t.buffer.state.ByteImage;

import java.nio.ByteBuffer;

public class BitmapImageInputData extends BaseImageInputData {

    public Bitmap bitmap;

    public BitmapImageInputData(@NonNull Bitmap bitmap) {
        this(bitmap, 1);
    }

    public BitmapImageInputData(@NonNull Bitmap bitmap, int sampleSize) {
        this(bitmap, sampleSize, false);
    }

    public BitmapImageInputData(@NonNull Bitmap bitmap, int sampleSize, boolean reusable) {
        super(bitmap.getWidth(), bitmap.getHeight(), sampleSize, reusable);
        this.bitmap = bitmap;
    }

    @Override
    public boolean isValid() {
        // The field is read once into a local, so the null check and the recycled check see the
        // same object.
        Bitmap bitmap = this.bitmap;
        return super.isValid() && bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public boolean uploadToTexture(int texture, int width, int height) {
        // Needs a current GL context; width and height must match the bitmap, because the pixel
        // buffer is sized from getWidth and getHeight.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, getPixelBuffer());
        return true;
    }

    @Override
    public void release() {
        super.release();
        bitmap = null;
    }


    @Override
    public ByteImage scaleTo(int fitWidth, int fitHeight) {

        Bitmap dstBitmap = BitmapUtils.scaleWithRatio(bitmap, fitWidth, fitHeight, false, true);
        if (dstBitmap == null) {
            if (CameraLog.isEnabled())
                CameraLog.logInfo("MTBitmapImageInputData","scaleBitmap result is null");
            return null;
        }
        // The scaled bitmap is copied into a direct buffer and then recycled, so the returned
        // ByteImage holds the only copy of these pixels.
        ByteBuffer buffer = ByteBuffer.allocateDirect(dstBitmap.getByteCount());
        dstBitmap.copyPixelsToBuffer(buffer);
        dstBitmap.recycle();

        buffer.rewind();
        ByteImage scaledImage = new ByteImage();
        scaledImage.buffer = buffer;
        scaledImage.pixelOffset = 0;
        scaledImage.pixelStride = 1;
        scaledImage.rowStride = dstBitmap.getRowBytes();
        scaledImage.width = dstBitmap.getWidth();
        scaledImage.height = dstBitmap.getHeight();
        return scaledImage;

    }




    @Override
    public ByteImage toImageData() {
        // Same packing as scaleTo but at the bitmap's own size, and the source bitmap is kept, not
        // recycled.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        buffer.rewind();
        ByteImage scaledImage = new ByteImage();
        scaledImage.buffer = buffer;
        scaledImage.pixelOffset = 0;
        scaledImage.pixelStride = 1;
        scaledImage.rowStride = bitmap.getRowBytes();
        scaledImage.width = bitmap.getWidth();
        scaledImage.height = bitmap.getHeight();

        return scaledImage;
    }

    public final ByteBuffer getPixelBuffer() {
        // Assumes four bytes per pixel, so a 100 by 50 bitmap gives a 20000-byte buffer; the
        // position is reset so GL reads from the start.
        ByteBuffer pixelBuffer = ByteBuffer.allocate(getWidth() * getHeight() * 4);
        bitmap.copyPixelsToBuffer(pixelBuffer);
        pixelBuffer.position(0);

        return pixelBuffer;
    }
}
