/*
 * Transforms camera bitmaps and reports whether the device's camera2 hardware level is high
 * enough. The transforms are: crop to a fractional region, mirror horizontally, rotate and scale
 * uniformly. Each transform returns null for a null or recycled input and builds its result with
 * Bitmap.createBitmap. When asked, it recycles its input, but only once the new bitmap exists.
 * processBitmap chains rotate, mirror and crop, and decodeAndProcess first decodes JPEG bytes from
 * a PictureInfo. getCameraSupportLevel and isCameraSupported memoize their answers in static
 * volatile fields shared by all callers.
 */
package app.camera.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

import androidx.annotation.Nullable;

import camera.params.PictureInfo;
import render.util.Clock;

public class BitmapUtils {
    /**
     * 裁剪Bitmap
     *
     * @param originalBmp 原图
     * @param region      裁剪区域，范围是原图的[0.0f, 1.0f]
     * @return 裁剪后的图
     */
    @Nullable
    public static Bitmap crop(Bitmap originalBmp, RectF region, boolean recycleOriginal) {
        // A null or recycled source, or a null region, yields null rather than an exception, and
        // callers such as processBitmap pass that null on.
        if(originalBmp == null || originalBmp.isRecycled() || region == null){
            return null;
        }
        // 若范围是全图，没必要裁剪了
        if (region.width() == 1f && region.height() == 1f) {
            // Only the region's size is checked, so a full-size region returns the same object and
            // nothing is recycled, even when recycleOriginal is true.
            return originalBmp;
        }

        final long start = Clock.nowMs();
        final int inputWidth = originalBmp.getWidth();
        final int inputHeight = originalBmp.getHeight();
        // The offset truncates and the size rounds: with a 1000-pixel-wide source and a region of
        // left 0.25, width 0.5, x is 250 and cropWidth is (int)(500 + 0.5) = 500.
        final int x = (int) (region.left * inputWidth);
        final int y = (int) (region.top * inputHeight);
        int cropWidth = (int) (region.width() * inputWidth + 0.5f);
        int cropHeight = (int) (region.height() * inputHeight + 0.5f);
        // Clamp so the crop never runs past the source edge, which createBitmap would reject; a
        // region with left 0.6 and width 0.5 on a 100-pixel width gives x 60 and cropWidth 50,
        // clamped to 40.
        if (x + cropWidth > inputWidth) {
            cropWidth = inputWidth - x;
        }
        if (y + cropHeight > inputHeight) {
            cropHeight = inputHeight - y;
        }

        final Bitmap cropped = Bitmap.createBitmap(originalBmp, x, y, cropWidth, cropHeight);
        // 如果recycleOriginal=true, 裁剪后若原图还未回收，则回收原图
        if (recycleOriginal && cropped != originalBmp) {
            originalBmp.recycle();
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraUtils", "Crop bitmap: " + (Clock.nowMs() - start) + "ms");
        }
        return cropped;
    }

    /**
     * Process-wide caches for isCameraSupported and getCameraSupportLevel; null means not computed
     * yet.
     */
    public volatile static Boolean cachedSupported = null;
    public volatile static Integer cachedSupportLevel = null;

    /**
     * 获取摄像头支持等级
     *
     * @return >= 0, 已有定义等级 {@link CameraCharacteristics#INFO_SUPPORTED_HARDWARE_LEVEL_FULL}等
     * -1,无法获取
     */
    public static int getCameraSupportLevel(Context context) {
        if (cachedSupportLevel != null) {
            return cachedSupportLevel;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIdList = manager.getCameraIdList();
                if (cameraIdList != null && cameraIdList.length > 0) {
                    // Only the first id reported by the camera service is consulted; the levels of
                    // other cameras are not considered.
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIdList[0]);
                    int supportLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    // Only a successful lookup is cached; a failure or a pre-LOLLIPOP device
                    // returns -1 uncached, so later calls try again.
                    cachedSupportLevel = supportLevel;
                    return supportLevel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (AssertionError e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 设备是否支持camera2，等级为{@link CameraCharacteristics#INFO_SUPPORTED_HARDWARE_LEVEL_FULL}
     * 或LEVEL_3时视为支持
     */
    public static boolean isCameraSupported(Context context) {
        if (cachedSupported != null) {
            return cachedSupported;
        }
        Boolean supported = false;
        // Below API level O the result is false without any query, and that false is cached too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int supportLevel = getCameraSupportLevel(context);

            supported = supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                    || supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3;

            //华为设备等级为LIMITED时也视为支持
            if (supportLevel == 0 && "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                supported = true;
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("CameraInfo", "camera supportLevel = " + supportLevel + " isSupport:" + supported + " MANUFACTURER:" + Build.MANUFACTURER);
            }
        }
        cachedSupported = supported;
        return supported;
    }

    /**
     * bitmap镜像
     *
     * @param bitmap 输入图片
     * @return 镜像后的图片
     */
    public static Bitmap mirror(Bitmap bitmap, boolean recycle) {
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        final long start = Clock.nowMs();
        final Matrix matrix = new Matrix();
        // preScale(-1, 1) flips around the left edge; createBitmap shifts the mapped bounds back
        // to the origin, so the output keeps the input's width and height.
        matrix.preScale(-1, 1);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap transformed = null;
        try {
            transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // The input is recycled only after the new bitmap exists, so on OutOfMemoryError the
            // method returns null and the input stays valid.
            if (recycle && transformed != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("CameraUtils", "mirror oom");
            }
        } finally {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTCameraUtils", "Mirror bitmap: " + (Clock.nowMs() - start) + "ms");
            }
        }
        return transformed;
    }

    /**
     * 对输入图片进行处理，依次做旋转，镜像（可选），裁剪
     *
     * @param inputBmp        输入bitmap
     * @param rotation        顺时针旋转角度
     * @param needMirror      是否需要镜像，若镜像操作单独做，则传false
     * @param cropRegion      裁剪区域 [0.0f, 1.0f]
     * @param recycleOriginal 是否回收原图
     * @return 输出图像，有可能为原图（如果都没有操作）
     */
    @Nullable
    public static Bitmap processBitmap(Bitmap inputBmp, int rotation, boolean needMirror,
                                       RectF cropRegion, boolean recycleOriginal) {
        if(inputBmp == null || inputBmp.isRecycled()){
            return null;
        }
        // Steps run in a fixed order, rotate, then mirror, then crop, each feeding the next; with
        // recycleOriginal true each step recycles its own input, so only the final bitmap
        // survives.
        Bitmap processed = inputBmp;
        // 图片旋转
        try {
            processed = rotate(processed, rotation, recycleOriginal);

            if (needMirror) {
                processed = mirror(processed, recycleOriginal);
            }

            // cropRegion must be non-null because crop returns null for a null region; a null from
            // an earlier step, such as after OutOfMemoryError, also comes through as null.
            processed = crop(processed, cropRegion, recycleOriginal);
            return processed;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jpeg数据解码为Bitmap，并进行旋转，镜像等操作
     */
    @Nullable
    public static Bitmap decodeAndProcess(PictureInfo pictureInfo) {
        // decodeByteArray returns null for bytes it cannot decode, which processBitmap turns into
        // a null result; the decoded bitmap is passed as disposable, so the chain recycles it.
        final Bitmap originalBmp = BitmapFactory.decodeByteArray(pictureInfo.jpegData, 0, pictureInfo.jpegData.length);
        return processBitmap(originalBmp, pictureInfo.rotation, pictureInfo.needMirror,
                pictureInfo.cropRect, true);
    }

    /**
     * 旋转图片
     *
     * @param bitmap  原图,
     * @param degrees 旋转角度
     * @return 旋转后的图
     */
    @Nullable
    public static Bitmap rotate(Bitmap bitmap, float degrees, boolean recycle) {
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        // Zero degrees returns the same object untouched, so callers cannot assume they received a
        // new bitmap.
        if (degrees == 0) {
            return bitmap;
        }

        final long start = Clock.nowMs();
        final Matrix matrix = new Matrix();
        // createBitmap sizes the output to the rotated bounds, so 90 degrees turns a 4000x3000
        // bitmap into 3000x4000.
        matrix.postRotate(degrees);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap transformed = null;

        try {
            transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (recycle && transformed != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTCameraUtils", "Failed to rotate bitmap: " + e.getMessage());
            }
        } finally {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTCameraUtils", "Rotate bitmap: " + (Clock.nowMs() - start) + "ms");
            }
        }

        return transformed;
    }

    @Nullable
    public static Bitmap scale(Bitmap bitmap, int outputWidth, int outputHeight, boolean recycle) {
        // With ignoreBitmapRatio false the bitmap is resized only when the target aspect ratio
        // matches the source exactly; otherwise the input comes back unchanged.
        return BitmapUtils.scaleWithRatio(bitmap, outputWidth, outputHeight, recycle, false);
    }

    /**
     * 缩放图片
     *
     * @param bitmap             原图
     * @param outputWidth        输出图宽
     * @param outputHeight        输出图高
     * @param recycle            是否回收
     * @param ignoreBitmapRatio  是否忽略原图比例，true强制缩放  false 基于原图比例缩放
     */
    @Nullable
    public static Bitmap scaleWithRatio(Bitmap bitmap, int outputWidth, int outputHeight, boolean recycle, boolean ignoreBitmapRatio) {
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }

        // Both sizes zero means no scaling was requested, and the input is returned as is.
        if (outputWidth == 0 && outputHeight == 0) {
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        float scaleRatio = 0f; //缩放系数  vs 原始图片
        float inputRatio = (float) width * 1F / height;// 原始图片宽高比
        float outputRatio = (float) outputWidth * 1F / outputHeight;// 输出宽高比

        // One factor taken from the widths scales both axes, so height follows width: 2000x1000 to
        // 1000x500 gives 0.5 and a 1000x500 result, and with ignoreBitmapRatio true a 1000x1000
        // target still yields 1000x500.
        if (ignoreBitmapRatio || inputRatio == outputRatio) {
            scaleRatio = (float) outputWidth / width;
        } else {
            // Ratios are compared as exact floats, and any difference returns the input without
            // recycling it.
            return bitmap;
        }

        final long start = Clock.nowMs();
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        Bitmap transformed = null;

        try {
            transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // As in rotate, the input is recycled only after success and only when createBitmap
            // returned a different object.
            if (recycle && transformed != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTCameraUtils", "Failed to scale bitmap: " + e.getMessage());
            }

        } finally {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTCameraUtils", "scale bitmap: " + (Clock.nowMs() - start) + "ms");
            }
        }
        return transformed;
    }

}
