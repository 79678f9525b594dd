/*
 * Runs detection on frames that come back through an Android ImageReader. setFrameSize creates an
 * RGBA ImageReader, wraps its Surface in an EGL WindowSurface and makes that surface current.
 * detectWithParams then draws a cropped texture into it and swaps buffers. The reader calls
 * onImageAvailable on the given handler, where processFrame converts the RGBA plane to gray bytes,
 * fills the shared FrameInfo2, runs the Detector and reports through the ResultCallback. Each
 * acquired Image is tracked by an ImageReaderHolder until recycleFrame closes it. A replaced
 * reader is closed only once all of its images are recycled.
 */
package app.detect.core;

import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.media.camera.lib.common.util.RotationUtils;
import render.engine.CropInfo;
import app.detect.DetectConfig;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.FrameInfo2;
import app.detect.callback.ErrorCallback;
import app.detect.callback.ResultCallback;
import app.camera.diagnostics.StatisticsHolder;
import render.engine.listener.PipelineListener;
import app.gl.config.EglFactory;
import render.egl.WindowSurface;
import com.renvozo.library.camera.yuvutil.YuvUtils;
import com.renvozo.library.media.camera.util.SynchronizedPool;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ImageReaderProducer implements DetectorProxy, ImageReader.OnImageAvailableListener {

    private static final String TAG = "ImageReaderProducer";

    /**
     * Reader width in pixels. The default is replaced by the computePreviewSize result whenever a
     * reader is created, as is mHeight.
     */
    public int mWidth = 480;

    public int mHeight = 640;
    public Detector mProcessor = null;
    public FrameInfo2 mFrameInfo = null;
    public int mFrameRotation = 90;
    public int mImageRotation = 90;
    /**
     * Latest detection result. It is written by processFrame and sent with most results from
     * onImageAvailable, so a skipped frame repeats the previous result.
     */
    public volatile DetectConfig mLstDetectData;
    public ResultCallback mConsumer = null;
    /**
     * Holds up to four gray buffers. Buffers return here through recycleFrame.
     */
    public SynchronizedPool<byte[]> imageBytePool = new SynchronizedPool<>(4);
    /**
     * Gray byte count for one frame: one byte per pixel, mWidth * mHeight.
     */
    public int mSize = 0;

    public TimeConsumingCollector mCollector;

    /**
     * Bytes per row of the RGBA plane. This can exceed mWidth * 4 when rows are padded, so the
     * gray conversion needs it.
     */
    public int mRowStride = 0;

    public Surface mSurface;
    public WindowSurface mSurfaceSource;

    /* 当前状态 */
    public volatile boolean mIsStop;
    /**
     * Set only when acquiring an image throws UnsupportedOperationException while an error
     * callback is registered. From then on, the finally block in onImageAvailable calls finish.
     */
    public boolean mIsRelease = false;

    public boolean mFlipped;

    /**
     * True after prepare and false again after createImageReaderSurface. onImageAvailable discards
     * frames while it is false.
     */
    public boolean mIsInited = false;

    public ImageReaderHolder mImageReaderHolder;

    /**
     * Unit crop rectangle sent with every result and copied into mFrameInfo.area.
     */
    public final RectF mCacheCropRect = new RectF(0, 0, 1, 1);

    public ErrorCallback mErrorCallback;

    /**
     * Maximum number of images the ImageReader can hold at once. Images stay acquired until
     * recycleFrame closes them.
     */
    public int mMaxImages;

    public ImageReaderProducer(int maxImages) {
        mMaxImages = maxImages;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setListener(ResultCallback listener) {
        mConsumer = listener;
    }

    @Override
    public void prepare(
            Detector detector,
            FrameInfo2 frameInfo,
            CameraSize detectSize,
            CameraSize screenSize,
            boolean needDetect,
            int faceDetectMode,
            int frameRotation,
            RectF faceData,
            boolean mirror,
            boolean flip) {
        mProcessor = detector;
        mFrameInfo = frameInfo;
        mFrameRotation = faceDetectMode;
        mImageRotation = frameRotation;
        // Call this after setFrameSize. Creating a reader clears mIsInited, and frames are dropped
        // until it is set here.
        mIsInited = true;
        mIsStop = false;

        mFrameInfo.height = mImageRotation;
        mFrameInfo.width = mFrameRotation;
        mFrameInfo.mirrored = mirror;
        mFlipped = flip;
    }

    @Override
    public void addInput(ByteImage input) {
    }

    @Override
    public void setCollector(TimeConsumingCollector collector) {
        mCollector = collector;
    }

    @Override
    public void addOutput(ByteFrame output) {

    }

    @Override
    public void detect() {

    }

    @Override
    public void reset() {
        // The stop flag is checked at several points in onImageAvailable and processFrame. prepare
        // clears it.
        mIsStop = true;
    }

    @Override
    public void setPaused(boolean pause) {
        mScaleEnabled = pause;
    }

    /**
     * Puts the gray array back into the pool and closes the Image through the holder that produced
     * it, not the current holder. Recycling the last image of a replaced reader therefore lets
     * that reader close.
     */
    public void recycleFrame(ByteFrame frame, Object tag) {
        if (frame.data != null) {
            imageBytePool.release(frame.data);
        }
        frame.reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tag instanceof ImageFrame) {
            ImageFrame imageFrame = (ImageFrame) tag;
            ImageReaderHolder.recycleImage(ImageFrame.getReader(imageFrame), imageFrame);
        }
    }

    public void setErrorListener(ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
    }


    /**
     * Draws the texture into the reader surface. The viewport is taken from cropInfo, adjusted for
     * rotation and mirroring, and divided by detectScale.
     */
    @Override
    public void detectWithParams(DetectParams preParams, int[] textureIds,
                          int textureTarget, FloatBuffer glVertex, float[] glTexture, float[] modelMatrix, CropInfo cropInfo,
                          float detectScale, int frameRotation, boolean doMirror
    ) {
        int rotatedWidth = cropInfo.width;
        int rotatedHeight = cropInfo.height;

        int rotatedX = cropInfo.x;
        int rotatedY = cropInfo.y;
        // At rotation 0 or 180, x with y and width with height are exchanged.
        if (frameRotation == 180 || frameRotation == 0) {
            rotatedX = cropInfo.y;
            rotatedY = cropInfo.x;
            rotatedWidth = cropInfo.height;
            rotatedHeight = cropInfo.width;
        }

        int swapX = rotatedX;
        int swapY = rotatedY;
        int swapW = rotatedWidth;
        int swapH = rotatedHeight;
        // Mirroring exchanges them again, so rotation 0 combined with mirroring gives the original
        // crop.
        if (doMirror) {
            swapX = rotatedY;
            swapY = rotatedX;
            swapW = rotatedHeight;
            swapH = rotatedWidth;
        }
        // Example: crop x=10, y=20, w=300, h=400 at rotation 90 with no mirror and detectScale 2
        // gives a viewport of (5, 10, 150, 200).
        GLES20.glViewport((int) (swapX / detectScale),
                (int) (swapY / detectScale),
                (int) (swapW / detectScale),
                (int) (swapH / detectScale));


        // The draw targets the EGL surface made current in setFrameSize. Swapping its buffers
        // queues the frame to the ImageReader, which later fires onImageAvailable.
        preParams.draw(EngineConstants.VERTEX_BUFFER,
                glVertex,
                textureIds, textureTarget,
                0,
                glTexture,
                modelMatrix
        );
        //render the data to surface
        mSurfaceSource.swapBuffers();

    }

    @Override
    public boolean isBusy() {
        return true;
    }

    /**
     * Rounds an odd value up to the next even one, for example 481 to 482. Even values are
     * returned unchanged.
     */
    public final int adjustSizeFor16Byte(int w) {
        if ((w % 2) != 0) {
            w++;
        }
        return w;
    }

    /**
     * Source height divided by reader height, taken from the last computePreviewSize call. It is 1
     * when no downscale happened.
     */
    public float scale = 1;
    // last requested frame size, used to skip recreating the reader for an unchanged size
    public final CameraSize previewSize = new CameraSize();

    // when enabled, frames taller than 640 are scaled down to a height of 640
    public boolean mScaleEnabled = true;

    /**
     * Example: 1080x1920 gives scale 3.0 and a 360x640 result. With scaling disabled, the size
     * comes back unrounded and scale is 1.
     */
    public final CameraSize computePreviewSize(int width, int height) {
        CameraSize outSize = new CameraSize();
        int expectWidth = 640;
        if (!mScaleEnabled) {
            scale = 1;
            return new CameraSize(width, height);
        }
        // A height of exactly 640 takes the else branch: scale is 1 and only the width is rounded.
        if (height < expectWidth) {
            outSize.width = adjustSizeFor16Byte(width);
            outSize.height = adjustSizeFor16Byte(height);
            scale = 1;
        } else {
            scale = height / (float) expectWidth;
            outSize.width = adjustSizeFor16Byte((int) (width / scale));
            outSize.height = expectWidth;
        }
        return outSize;
    }

    @Override
    public void setFrameSize(PipelineListener consumer, int width, int height, boolean swapDimension) {
        // The cached previewSize holds the unswapped request, so repeating the same request keeps
        // the existing surface.
        if (mSurfaceSource != null && (width == previewSize.width
                && height == previewSize.height)) {
            return;
        }
        if (DebugLog2.isEnabled()) {
            DebugLog2.log(TAG, "Create imageReader surface start", true);
        }
        previewSize.width = width;
        previewSize.height = height;
        // Combined with the swapped call below, this decides the reader's orientation. With
        // swapDimension false, the reader keeps the requested orientation: 1280x720 stays
        // 1280x720. With swapDimension true, the reader is never wider than tall: both 720x1280
        // and 1280x720 yield 720x1280.
        if (!swapDimension || width <= height) {
            int temp = height;
            height = width;
            width = temp;
        }

        // The old EGL surface is released before a new one is created. Its reader is handed to
        // requestClose inside createImageReaderSurface.
        if (mSurfaceSource != null) {
            mSurfaceSource.release();
            mSurfaceSource = null;
        }

        // The engine's own EGL core, else the one it shares (as the other surface makers pick).
        createImageReaderSurface(
                consumer.getMainEvent() != null ? consumer.getMainEvent() : consumer.getResultCallback(),
                consumer.getHandler(),
                height, width);

        // Makes the new surface current so that later GL draws in detectWithParams land in the
        // reader.
        mSurfaceSource.makeCurrent();

        if (DebugLog2.isEnabled()) {
            DebugLog2.log(TAG, "Create imageReader surface end prepare preview step(4/4)", true);
        }
    }

    public WindowSurface createImageReaderSurface(EglFactory listener, Handler looper, int width, int height) {
        // Frames are ignored until prepare runs again.
        mIsInited = false;
        CameraSize outSize = computePreviewSize(width, height);
        mWidth = outSize.width;
        mHeight = outSize.height;
        // RGBA_8888 stores four bytes per pixel in a single plane, which onImageAvailable reads as
        // plane 0.
        ImageReader imageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888,
                mMaxImages);
        // The old holder closes its reader only after every image it handed out has been recycled.
        if (mImageReaderHolder != null) {
            //老的reader延迟关闭
            ImageReaderHolder.requestClose(mImageReaderHolder);
        }
        mImageReaderHolder = new ImageReaderHolder(imageReader);

        mSurface = imageReader.getSurface();
        // Image callbacks run on the looper behind this handler.
        imageReader.setOnImageAvailableListener(this, looper);
        mSize = mWidth * mHeight;

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "image reader width,height:" + mWidth + "," + mHeight);
        }

        mSurfaceSource = new WindowSurface(listener, mSurface, false);
        return mSurfaceSource;
    }

    /**
     * Closes the reader at once. Images still tracked are dropped from the set without being
     * closed.
     */
    public final void releaseImageReader() {
        if (mImageReaderHolder != null) {
            ImageReaderHolder.forceClose(mImageReaderHolder);
            mImageReaderHolder = null;
        }
    }

    @Override
    public void finish() {
        releaseImageReader();

        if (mSurfaceSource != null) {
            mSurfaceSource.release();
            mSurfaceSource = null;
        }
    }

    /**
     * Acquires the newest image, registers it for later recycling, converts and detects, and then
     * reports. Each return path that completes reports through mConsumer: null when stopped or
     * uninitialized, otherwise mLstDetectData.
     */
    @Override
    public void onImageAvailable(ImageReader imageReader) {
        if (mCollector != null) {
            mCollector.endProcess("primary_imr_image_available");
        }
        Image image = null;
        Image.Plane[] planes = null;
        try {
            if (mIsStop || !mIsInited) {
                mConsumer.onResult(null, mCacheCropRect);
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "onImageAvailable begin，"
                            + " return .the curr state is stopping mIsInited："
                            + mIsInited + " mIsStop:" + mIsStop);
                }

                return;
            }
            try {
                if (mCollector != null) {
                    mCollector.startProcess("primary_acquire_next_image");
                }
                image = imageReader.acquireNextImage();
                if (mCollector != null) {
                    mCollector.endProcess("primary_acquire_next_image");
                }
                // The ImageFrame becomes the frame tag, so recycleFrame can later close this image
                // through this holder.
                ImageFrame imageFrame = new ImageReaderProducer.ImageFrame(mImageReaderHolder, image);
                ImageReaderHolder.addImage(mImageReaderHolder, imageFrame);
                mFrameInfo.tag = imageFrame;
            } catch (IllegalStateException e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logErrorWithCause(TAG, "acquireNextImage "
                            + "IllegalStateException:" + e.toString(), e);
                }
            } catch (UnsupportedOperationException e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logErrorWithCause(TAG, "acquireNextImage UnsupportedOperationException:"
                            + e.toString(), e);
                }
                // Without an error callback, execution falls through with a null image and is
                // handled as a missing image.
                if (mErrorCallback != null) {
                    mErrorCallback.onError(e);
                    mConsumer.onResult(mLstDetectData, mCacheCropRect);
                    mIsRelease = true;
                    return;
                }
            }

            // Also reached after an IllegalStateException from acquireNextImage.
            if (image == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "onImageAvailable image is null");
                }
                mConsumer.onResult(mLstDetectData, mCacheCropRect);
                return;
            }

            try {
                planes = image.getPlanes();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (planes == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "onImageAvailable planes is null");
                }
                mConsumer.onResult(mLstDetectData, mCacheCropRect);
                return;
            }

            // Only plane 0 is read, because the format is RGBA_8888.
            mRowStride = planes[0].getRowStride();
            final ByteBuffer bufferDst = planes[0].getBuffer();
            // The stop flag is checked again because reset may run while the image is being
            // acquired.
            if (mIsStop) {
                mConsumer.onResult(mLstDetectData, mCacheCropRect);
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "onImageAvailable processDetectData begin,"
                            + " return .the curr state is stopping");
                }
                return;
            }

            processFrame(bufferDst);
            mConsumer.onResult(mLstDetectData, mCacheCropRect);
        } finally {
            if (mIsRelease) {
                finish();
            }
        }
    }

    /**
     * Fills mFrameInfo from the RGBA buffer, runs the detector and stores the result. With no
     * detector, mLstDetectData becomes null.
     */
    public final void processFrame(final ByteBuffer bufferDst) {
        mFrameInfo.enabled = true;
        DetectConfig faceData = null;
        if (mProcessor != null) {
            byte[] imageBytes = imageBytePool.acquire();
            // A pooled array is reused only if its length matches the current mSize. After a size
            // change, a fresh array is allocated.
            if (imageBytes == null || imageBytes.length != mSize) {
                imageBytes = new byte[mSize];
            }
            if (mCollector != null) {
                mCollector.startProcess("primary_rgba_to_gray");
            }
            YuvUtils.rgbaBufferToGray(bufferDst, mRowStride, imageBytes, mWidth, mHeight);
            if (mCollector != null) {
                mCollector.endProcess("primary_rgba_to_gray");
            }
            mFrameInfo.dataBuffer.data = imageBytes;
            mFrameInfo.dataBuffer.width = mWidth;
            mFrameInfo.dataBuffer.height = mHeight;
            mFrameInfo.height = mImageRotation;
            mFrameInfo.dataBuffer.flipped = true;
            // Example: mImageRotation 90 gives 0 when not flipped, and (90 - 180 + 360) % 360 =
            // 270 when flipped.
            int rotationType;
            if (mFlipped) {
                rotationType = mImageRotation - 180;
            } else {
                rotationType = mImageRotation - 90;
            }
            rotationType += 360;
            rotationType = rotationType % 360;
            mFrameInfo.dataBuffer.pixelFormat = rotationType;

            // This buffer belongs to the Image, so it stays readable only until recycleFrame
            // closes that image.
            mFrameInfo.bufferInfo.buffer = bufferDst;
            mFrameInfo.bufferInfo.width = mFrameInfo.dataBuffer.width;
            mFrameInfo.bufferInfo.height = mFrameInfo.dataBuffer.height;
            mFrameInfo.bufferInfo.pixelOffset = mFrameInfo.dataBuffer.pixelFormat;
            mFrameInfo.bufferInfo.pixelStride = RotationUtils.getRotationType(
                    mFrameInfo.bufferInfo.pixelOffset);
            mFrameInfo.bufferInfo.rowStride = mRowStride;
            mFrameInfo.dataBuffer.pixelStride = mFrameInfo.bufferInfo.pixelStride;
            mFrameInfo.width = mFrameRotation;
            mFrameInfo.timing = mCollector;
            mFrameInfo.area.set(mCacheCropRect);

            // Returning here leaves mLstDetectData unchanged, so the caller sends the previous
            // result.
            if (mIsStop) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "onImageAvailable processDetectData onData begin,"
                            + " return .the curr state is stopping");
                }
                return;
            }

            // Timestamps are recorded around detection only for mirrored frames.
            if (mFrameInfo.mirrored) {
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor(
                        "prepare_detect",
                        7
                );
            }
            //start face detector
            faceData = mProcessor.detect(mFrameInfo);

            if (mFrameInfo.mirrored) {
                StatisticsHolder.getReporter().getEglReporter().getTimestampFor(
                        "detected_ext",
                        8
                );
            }

            if (faceData != null) {
                faceData.rotation = mFrameRotation;
            }
        }
        mLstDetectData = faceData;
    }

    public float getScale() {
        return scale;
    }


    /**
     * Pairs an Image with the holder that issued it.
     */
    public static class ImageFrame {
        public static ImageReaderHolder getReader(ImageFrame f) {
            return f.reader;
        }

        public static Image getImage(ImageFrame f) {
            return f.image;
        }

        public final ImageReaderHolder reader;
        public Image image;

        public ImageFrame(ImageReaderHolder reader, Image image) {
            this.reader = reader;
            this.image = image;
        }
    }

    /**
     * Tracks the open images of one ImageReader and closes the reader once it is marked for close
     * and has no outstanding images. Synchronized instance methods serialize access to the set and
     * the flag.
     */
    public static class ImageReaderHolder {
        public static void requestClose(ImageReaderHolder holder) {
            holder.markForClose();
        }

        public static void addImage(ImageReaderHolder holder,
                                    ImageFrame image) {
            holder.track(image);
        }

        public static void recycleImage(ImageReaderHolder holder,
                                        ImageFrame image) {
            holder.untrackImage(image);
        }

        public static void forceClose(ImageReaderHolder holder) {
            holder.closeReader();
        }

        public ImageReader imageReader;
        public Set<ImageFrame> unclosedImages = new HashSet<>();
        public boolean closed;

        public ImageReaderHolder(ImageReader imageReader) {
            this.imageReader = imageReader;
        }

        /**
         * Marks the reader for close. It closes immediately if no images are outstanding,
         * otherwise during the last untrackImage call.
         */
        public final synchronized void markForClose() {
            closed = true;
            closeIfIdle();
        }

        public final synchronized void track(ImageFrame image) {
            unclosedImages.add(image);
        }

        /**
         * Clears tracking without closing the tracked images. Later recycles of those images only
         * log.
         */
        public final synchronized void closeReader() {
            if (!unclosedImages.isEmpty()) {
                CameraLog.logVerbose(TAG, "forceClose mUnClosedImage is not empty!");
                unclosedImages.clear();
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }

        /**
         * Closes the image only if it was still tracked, so an image is not closed twice. The call
         * then checks whether the reader can now close.
         */
        public final synchronized void untrackImage(ImageFrame image) {
            if (unclosedImages.remove(image)) {
                Image i = ImageFrame.getImage(image);

                if (i != null) {
                    try {
                        i.close();
                    } catch (Exception e) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logErrorWithCause(TAG, "close image error!" + e.getMessage(), e);
                        }
                    }
                }

            } else {
                CameraLog.logVerbose(TAG, "recycleImage cancel,"
                        + "the object is no longer in the mUnClosedImage cache");
            }
            closeIfIdle();
        }

        /**
         * Setting the reader to null makes repeated calls harmless.
         */
        public final synchronized void closeIfIdle() {
            if (closed && unclosedImages.isEmpty()) {
                CameraLog.logVerbose(TAG, "recycle all image, close imageReader");
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
            }
        }
    }

}
