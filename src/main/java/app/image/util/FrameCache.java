/*
 * Decodes images from content URIs or file paths, downsamples them against a memory budget and a
 * requested size, applies their EXIF rotation and rescales them by a scale type. The result is
 * either returned as Base64 text with its final size, or written to a file whose name carries that
 * size. decodeAndEncodeImage drives the Base64 path through calculateInSampleSize, getExifRotation
 * and encodeBitmapToBase64; scaleImageToFile drives the file path through decodeBitmapFromUri and
 * rotateBitmapByExif or decodeSampledBitmap, then saveBitmap. The other helpers resolve app
 * storage directories, cache them in public static fields and create them on demand, and
 * cameraDirPath is resolved when the class loads.
 */
package app.image.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import app.image.ImageUtils;
import app.webview.media.FileHelper;
import app.webview.media.WebViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FrameCache {
    /**
     * Tag passed to the WebViewUtils and SdkLog calls made in this class.
     */
    public static final String logTag = "o";

    /**
     * bitmap 转 base64
     */
    public static String encodeBitmapToBase64(Bitmap bitmap,int encodingType,double quality) {
        // encodingType 1 selects JPEG and any other value selects PNG. Only JPEG takes a quality
        // below 1, truncated to a 0-100 value (0.85 gives 85); otherwise 100 is used. NO_WRAP
        // keeps the Base64 text on a single line with no line breaks.
        String result;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap.CompressFormat format;
        if ( encodingType == 1) {
            format = Bitmap.CompressFormat.JPEG;
        }else{
            format = Bitmap.CompressFormat.PNG;
        }
        int newQuality = 100;
        if ( encodingType == 1 && quality < 1 ) {
            newQuality = (int) (quality * 100);
        }
        bitmap.compress(format,newQuality,byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        result =  Base64.encodeToString( bytes,Base64.NO_WRAP);

        return result;
    }

    /**
     * 图片压缩
     */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        // Works in two passes. First it grows a power-of-two sample size until the decoded
        // ARGB_8888 bitmap fits a memory budget. Then it keeps doubling while a further halving
        // would still meet the requested size, so the result is never below the memory-derived
        // value.
        int heapSize = 0;
        long memoryThreshold = 0;
        // The budget is half the large heap class below Android O, and a quarter of the currently
        // available system memory from O on.
        ActivityManager am = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            heapSize = am.getMemoryClass() * 1024 * 1024;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                heapSize = am.getLargeMemoryClass() * 1024 * 1024;
            }
            memoryThreshold = heapSize / 2;
        } else {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            memoryThreshold = memInfo.availMem / 4;
        }

        long size = 1;
        // Four bytes per pixel, as for ARGB_8888. The long cast comes before the multiply, so very
        // large dimensions cannot overflow int.
        long pixelCount = (long) outWidth * outHeight * 4;
        if (memoryThreshold > 0) {
            // Each doubling of the sample size quarters the pixel count. Example: a 4000x3000
            // image needs 48,000,000 bytes; with a 20,000,000-byte budget the size becomes 2 and
            // the count 12,000,000, which ends the loop.
            while (pixelCount > (memoryThreshold)) {
                size *= 2;
                pixelCount /= 4;
            }
        }
        WebViewUtils.logDebug(logTag,"calculateInSampleSize：width"+outWidth+";height："+outHeight+";reqWidth："+reqWidth+";reqHeight："+reqHeight);
        // A requested side of zero or less means no limit on that side. Example: 4000x3000 with
        // request 1000x1000 and size 1: 3000/2 is at least 1000, giving 2; 4000/4 equals 1000,
        // giving 4; at 8 both halves fall below the request, so 4 is returned.
        if (reqWidth > 0 && reqHeight > 0) { // 如果都大于，按比例缩小
            if (outHeight > reqHeight || outWidth > reqWidth) {
                while ((outHeight / (2 * size)) >= reqHeight
                        || (outWidth / (2 * size)) >= reqWidth) {
                    size *= 2;
                }
            }
        } else if (reqWidth > 0) { // 如果仅宽度超过，按宽度限制
            if (outWidth > reqWidth) {
                while ((outWidth / (2 * size)) >= reqWidth) {
                    size *= 2;
                }
            }
        } else if (reqHeight > 0) { // 如果仅高度超过，按高度限制
            if (outHeight > reqHeight) {
                while ((outHeight / (2 * size)) >= reqHeight) {
                    size *= 2;
                }
            }
        }

        return  (int)size;
    }

    public static  String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".mtcpweb.provider";
    }

    /**
     * Cached by the first successful getFilesPath call; it is public, so other code can overwrite
     * the value that later calls return.
     */
    public static String filesPath;
    /**
     * the method get the path of the directory to save file
     */
    public static String getFilesPath() {
        // The first call prefers the app's external files directory. When that is null, it falls
        // back to the Android/data path built by buildAppDataPath. Later calls recreate the cached
        // directory if it was deleted. Any Throwable yields an empty string, logged only when
        // SdkLog.enabled is set.
        try {
            if (TextUtils.isEmpty(filesPath)) {

                String path;
                Context context = BaseApplication.getApplication();
                File filesPathFile = context.getExternalFilesDir(null);
                if (filesPathFile != null) {
                    if (!filesPathFile.exists()) {
                        filesPathFile.mkdirs();
                    }
                    path = filesPathFile.getAbsolutePath();
                } else {
                    path = buildAppDataPath("files", null);
                }
                filesPath = path;
            }else{
                File filesPathFile = new File(filesPath);
                if (!filesPathFile.exists()) {
                    filesPathFile.mkdirs();
                }
            }
            return filesPath;
        } catch (Throwable e) {
            if (SdkLog.enabled) {
                SdkLog.error(logTag, "getFilesPath error,mFilesPath = "+filesPath, e);
            }
            return "";
        }
    }

    /**
     * return the SD card Path
     */
    public static String getExternalStoragePath() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard == null) {
            // Used when no external storage directory is returned; note the trailing separator,
            // which the absolute path lacks.
            return "/sdcard/";
        }
        return sdcard.getAbsolutePath();
    }

    public static  String cameraDirPath;

    static {
        // Runs at class initialization, so the first use of any member of this class dereferences
        // the application context and creates the camera directory.
        cameraDirPath = FrameCache.getCameraDirPath();
        File cameraDir = new File(cameraDirPath);
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
    }

    public static String getCameraDirPath() {
        // Tries the external cache directory first and falls back to the internal cache directory,
        // each with /DCIM/Camera appended. The path is cached, but every call recreates the
        // directory if it is missing.
        if (TextUtils.isEmpty(cameraDirPath)) {

            File cameraDir = BaseApplication.getApplication().getExternalCacheDir();
            if (null != cameraDir) {
                cameraDirPath = cameraDir.toString() + "/DCIM/Camera";
            }
            if (TextUtils.isEmpty(cameraDirPath)) {
                cameraDirPath = BaseApplication.getApplication().getCacheDir() + "/DCIM/Camera";
            }
        }
        if (!TextUtils.isEmpty(cameraDirPath)) {
            File path = new File(cameraDirPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }

        return cameraDirPath;

    }

    /**
     * $EXTERNAL/Android/data/#packageName#/#relativePath#
     */
    public static  String buildAppDataPath(String relativePath, String sdcardPath) {
        // Example: relativePath "files" with a null sdcardPath gives <external
        // root>/Android/data/<package name>/files. sdcardPath is appended with no separator in
        // front of it.
        return new StringBuilder(getExternalStoragePath()).append(File.separator)
                .append("Android").append(File.separator)
                .append("data").append(File.separator)
                .append(BaseApplication.getApplication().getPackageName()).append(File.separator)
                .append(relativePath).append(sdcardPath == null ? "" : sdcardPath).toString();
    }

    /**
     * 将源图片转换指定宽高
     *
     * @return String[] 0 bytes
     * @return String[] 1 宽
     * @return String[] 2 高
     * @return String[] 3 结果状态（默认 "5"，成功为 "0"）
     * <p>
     * quality 小于 1 时按比例设置 JPG 质量，否则为 100
     * encodingType 1 为JPG ,其他为PNG
     */
    public synchronized static String []  decodeAndEncodeImage(Uri sourceURI, String imageUri, int objectWidth, int objectHeight, int scaleType, int encodingType, double quality) throws Exception {

        //将最大宽高设置为 4500
        final int maxWidth = 4500;
        // Both bounds clamp the requested size, so the output is limited to at most 4500 pixels
        // per side whatever the caller asks.
        final int maxHeight = 4500;

        // Index 3 stays "5" on every early return and becomes "0" only after a successful encode.
        // The method is synchronized on the class, so only one call decodes at a time.
        String[] result = { "", "0", "0", "5"}; //默认结果

        // When neither side is given, both default to the maximum. When only one side is given,
        // the other stays non-positive and is treated as unbounded by the sampling and CONTAIN
        // steps.
        if (objectWidth <=0 && objectHeight <=0){
            objectWidth = maxWidth;
            objectHeight = maxHeight;
        }
        if (objectWidth > maxWidth)
            objectWidth = maxWidth;
        if (objectHeight > maxHeight)
            objectHeight = maxHeight;

        // 通过这个 bitmap 获取图片的宽和高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads outWidth and outHeight without allocating pixels. The URI is
        // reopened for each later read because each decode consumes its stream.
        options.inJustDecodeBounds = true;
        InputStream inputStream = BaseApplication.getApplication().getContentResolver().openInputStream(sourceURI);
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) inputStream.close();
        int widthOrig = options.outWidth;
        int heightOrig = options.outHeight;
        Matrix matrix = new Matrix();
        int orientation = 0;
        //判断旋转角度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Reading EXIF from a stream is limited to Android N and later; on older versions
            // orientation stays 0 and no rotation is applied. The rotation is set on the matrix
            // now so that later postScale calls compose after it in a single createBitmap pass.
            inputStream = BaseApplication.getApplication().getContentResolver().openInputStream(sourceURI);
            orientation = getExifRotation(inputStream);
            if (inputStream != null) inputStream.close();
            if (orientation > 0) {
                matrix.setRotate(orientation);
                if (orientation == 90 || orientation == 270) {
                    // For quarter turns the width and height are swapped, so sampling compares the
                    // size as displayed: a 4000x3000 image tagged 90 is measured as 3000x4000.
                    widthOrig = options.outHeight;
                    heightOrig = options.outWidth;
                }
            }
        }

        WebViewUtils.logDebug(logTag,"图片原始宽："+widthOrig+"图片原始高："+heightOrig+"时间戳:"+System.currentTimeMillis());
        int inSampleSize = 0;

        options.inJustDecodeBounds = false;
        inSampleSize = calculateInSampleSize(widthOrig, heightOrig, objectWidth, objectHeight);
        options.inSampleSize = inSampleSize;
        WebViewUtils.logDebug(logTag,"inSampleSize："+options.inSampleSize);
        //通过这个 bitmap 获取缩小后的宽和高
        inputStream = BaseApplication.getApplication().getContentResolver().openInputStream(sourceURI);
        Bitmap decodeBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) inputStream.close();

        // A decode that yields no bitmap, such as one for an unsupported format, returns the
        // default result with status "5".
        if (decodeBitmap == null || decodeBitmap.isRecycled()) {
            return result;
        }
        // With inJustDecodeBounds false, these are the sampled dimensions. For quarter turns they
        // are swapped as above, so they match the bitmap after rotation.
        widthOrig = options.outWidth;
        heightOrig = options.outHeight;
        if (orientation == 90 || orientation == 270) {
            widthOrig = options.outHeight;
            heightOrig = options.outWidth;
        }
        WebViewUtils.logDebug(logTag,"图片宽："+widthOrig+"图片高："+heightOrig+"时间戳:"+System.currentTimeMillis());
        float scaleWidth = 1.f;
        float scaleHeight = 1.f;

        // CONTAIN uses the smaller ratio so the whole image fits inside the target. Example: a
        // sampled 1000x750 image with target 500x500 gives min(0.5, 0.667) = 0.5 and an output of
        // 500x375.
        if (scaleType == 0) {   //CONTAIN
            float scale = 0.f;
            if (objectWidth > 0 && objectHeight > 0) {
                scale = Math.min((float)objectWidth / widthOrig, (float) objectHeight / heightOrig);
            } else if (objectWidth > 0){
                scale = (float)objectWidth / widthOrig;
            } else if (objectHeight > 0){
                scale = (float) objectHeight / heightOrig;
            } else {
                scale = 1;
            }

            // An image that was already sampled down and would now need enlarging is rejected: its
            // bitmap is freed and the default result is returned.
            if (inSampleSize > 1 && scale > 1) {
                recycleBitmap(decodeBitmap);
                return result;
            }
            scaleWidth = scale;
            scaleHeight = scale;
            matrix.postScale(scaleWidth, scaleHeight);
            // The filter flag is false, so the rotate-and-scale pass uses nearest-neighbour
            // sampling.
            decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);
        } else if(scaleType == 2) //Cover
        {
            float scale = 0.f;
            // This branch only ever shrinks. If both sides exceed the target, the smaller ratio is
            // used (2000x1000 with target 500x800 gives 0.25 and 500x250); if one side exceeds,
            // that side's ratio is used.
            if (widthOrig > objectWidth && heightOrig > objectHeight ) {

                scale = Math.min ((float)objectWidth /widthOrig,(float)objectHeight/heightOrig); //按比例缩小
                matrix.postScale (scale,scale);
                decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);

            }else if ( widthOrig > objectWidth && objectWidth > 0){  //宽度大于目标宽度 直接压缩

                scale =  (float)objectWidth / widthOrig;
                matrix.postScale (scale,scale);
                decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);

            }else if ( heightOrig > objectHeight && objectHeight > 0){ //高度 大于目标高度，直接压缩

                scale = (float)objectHeight/ heightOrig;
                matrix.postScale (scale,scale);
                decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);

            }else {
                // When nothing exceeds the target, the image keeps its size, and the matrix, which
                // then holds only the rotation, is applied only when there is a rotation.
                if ( orientation > 0) { // 图片需要旋转的 角度

                    decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);
                }
            }

        }else if (scaleType == 1){ // FILL

            // FILL stretches each axis on its own to the exact target, so the aspect ratio is not
            // kept: 1000x750 to 500x500 scales by 0.5 and 0.667. A sampled image whose target area
            // is larger than its own is rejected.
            if (inSampleSize > 1 && objectWidth * objectHeight > widthOrig * heightOrig) {
                return result;
            }
            scaleWidth = objectWidth / (float) widthOrig;
            scaleHeight = objectHeight / (float) heightOrig;
            matrix.postScale(scaleWidth, scaleHeight);
            decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, false);
        }


        // Any other scaleType skips all three branches, so the sampled bitmap is encoded as
        // decoded, without the EXIF rotation. The sizes reported are those of the final bitmap,
        // and the bitmap is recycled only after encoding.
        if (decodeBitmap != null && !decodeBitmap.isRecycled()) {
            result[1] = decodeBitmap.getWidth() + "";
            result[2] = decodeBitmap.getHeight() + "";
            WebViewUtils.logDebug(logTag,"图片最终宽："+decodeBitmap.getWidth()+"图片最终高："+decodeBitmap.getHeight()+"时间戳:"+System.currentTimeMillis());
            result[0] = encodeBitmapToBase64(decodeBitmap,encodingType,quality);
            result[3] = "0";
            recycleBitmap(decodeBitmap);
        }else{
            return result;
        }

        return result;

    }

    public static String scaleImageToFile(Uri uri, String sourceURI, int objectWidth, int objectHeight, int scaleType, int encodingType, double quality) throws Exception {
        Bitmap fileBitmap_origin;
        Bitmap fileBitmap;

        // Holds the working width and height, updated after every step that may change the bitmap.
        int[] tSize = new int[2];
        tSize[0] = 0;
        tSize[1] = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // From Android Q on, the image is read through the content URI at full resolution with
            // no sampling. The output base path then comes from FileHelper.getDcimImagePath()
            // instead of the sourceURI argument.
            fileBitmap_origin = decodeBitmapFromUri(BaseApplication.getApplication(), uri, options); //原始图片的bitmap
            fileBitmap = rotateBitmapByExif(fileBitmap_origin, uri); // 旋转图片
            sourceURI = FileHelper.getDcimImagePath();

            tSize[0] = fileBitmap.getWidth();
            tSize[1] = fileBitmap.getHeight();

        } else {

            // Below Q, sourceURI is treated as a file path, and the sample size is computed by
            // ImageUtils because -1 is passed for it.
            fileBitmap = decodeSampledBitmap(sourceURI, options, -1, -1, -1);

            tSize[0] = options.outWidth;
            tSize[1] = options.outHeight;
            try {
                ExifInterface exifInterface = new ExifInterface(sourceURI);
                // The orientation read here is only logged; any rotation for this path happens
                // inside decodeSampledBitmap.
                int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                );
                WebViewUtils.logDebug(logTag, "Android 10 以下不做旋转操作。当前图片的方向值：" + orientation);
            } catch (Throwable ex) {
                WebViewUtils.logError(logTag, ex.getMessage(), ex);
            }
        }

        switch (scaleType) {
            case 1:

                // If scaling yields null, the unscaled bitmap is kept and saved.
                Bitmap scaledBitmap = ImageUtils.scaleBitmap(fileBitmap,objectWidth, objectHeight,true); //按照objectWidth，objectHeight参数缩放

                if (scaledBitmap != null) {
                    WebViewUtils.logDebug(logTag,"scale image 1 from "+tSize[0]+"x"+tSize[1]);
                    tSize[0] = scaledBitmap.getWidth();
                    tSize[1] = scaledBitmap.getHeight();
                    WebViewUtils.logDebug(logTag,"scale image 1 to "+tSize[0]+"x"+tSize[1]);
                    fileBitmap = scaledBitmap;
                }

                break;
            case 0: //CONTAIN;
            case 2:

                float ratio = 1.0f;
                // Type 0 always computes a ratio, while type 2 computes one only when a side
                // exceeds the target. Example: 3000x4000 with target 1500x0 gives 0.5; 800x600
                // under type 2 with target 1000x1000 keeps 1.
                if (scaleType != 2  ||  (tSize[0] > objectWidth || tSize[1] > objectHeight)){

                    if (objectWidth > 0 && objectHeight == 0) {
                        ratio = (float)objectWidth / tSize[0];
                    } else if (objectHeight > 0 && objectWidth == 0){
                        ratio = (float)objectHeight / tSize[1];
                    } else if (objectHeight > 0 && objectWidth > 0){
                        // Under type 0 a target larger than the image gives a ratio above 1, which
                        // is passed on to scaleBitmapByRatio: 500x500 with target 1000x1000 passes
                        // 2.
                        ratio = Math.min((float)objectWidth / tSize[0], (float)objectHeight / tSize[1]);
                    }
                }

                if (ratio != 1.0f) {
                    tSize[0] = fileBitmap.getWidth();
                    tSize[1] = fileBitmap.getHeight();
                    WebViewUtils.logDebug(logTag,"scale image 2 from "+tSize[0]+"x"+tSize[1]);
                    fileBitmap = ImageUtils.scaleBitmapByRatio(fileBitmap, ratio, true);
                    tSize[0] = fileBitmap.getWidth();
                    tSize[1] = fileBitmap.getHeight();
                    WebViewUtils.logDebug(logTag,"scale image 2 to " + tSize[0]+"x"+tSize[1]);
                }
                break;
            default:
                break;
        }

        if (fileBitmap != null) {

            tSize[0] = fileBitmap.getWidth();
            tSize[1] = fileBitmap.getHeight();

            //文件名加上图片宽高
            sourceURI = sourceURI +"_"+ tSize[0]+"x"+tSize[1];

            Bitmap.CompressFormat format;
            if ( encodingType == 1) {
                format = Bitmap.CompressFormat.JPEG;
            }else{
                format = Bitmap.CompressFormat.PNG;
            }

            int newQuality = 100;  // JPEG image quality: 0-100
            if ( encodingType == 1 && quality < 1 ) {
                newQuality = (int) (quality * 100);
            }

            // The boolean from saveBitmap is not checked, so the built path is returned whatever
            // the save reports.
            saveBitmap(fileBitmap,sourceURI,format, newQuality);

            // Recycled once written, so the bitmap cannot be used after this method returns.
            fileBitmap.recycle();
        }

        return sourceURI;
    }

    /**
     * 通过文件描述符读取本地 content 的图片
     *
     * @return 解析后的bitmap 对象
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // The descriptor is opened read-only and closed once decoding is done. When options are
        // given, the caller's object receives outWidth and outHeight and controls the sampling. A
        // missing URI throws FileNotFoundException to the caller.
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fd = null;
        if (descriptor != null) {
            fd = descriptor.getFileDescriptor();
        }
        Bitmap image = null;
        if (options != null) {
            image = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } else {
            image = BitmapFactory.decodeFileDescriptor(fd);
        }
        if (descriptor != null) {
            descriptor.close();
        }

        return image;
    }

    /**
     * 图片的方向
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getExifRotation(InputStream in) {
        // Only the three plain rotation tags map to 90, 180 or 270 degrees. Flipped orientations,
        // missing tags and read errors all give 0. The stream is not closed here; the caller owns
        // it.
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(in);
            // 获取图片的方向
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            WebViewUtils.logDebug(logTag, "the orientation of this image is " + ori);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    WebViewUtils.logDebug(logTag, "图片方向值为6，顺时针旋转90度");
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    WebViewUtils.logDebug(logTag, "图片方向值为3，顺时针旋转180度");
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    WebViewUtils.logDebug(logTag, "图片方向值为8，顺时针旋转270度");
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            WebViewUtils.logError(logTag,e.getMessage(),e);
        }
        return orientation;
    }

    /**
     * 计算缩放后的图片
     *
     * @throws OutOfMemoryError
     */
    public static Bitmap decodeSampledBitmap(String imagePath, BitmapFactory.Options opts,
                                              int reqWidth, int reqHeight, int inSampleSize) throws OutOfMemoryError {

        // The bounds pass fills the caller's opts, so outWidth and outHeight are known before the
        // sample size is chosen; a positive inSampleSize argument overrides the computed one.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);

        if (inSampleSize > 0) {
            opts.inSampleSize = inSampleSize;
        } else {
            opts.inSampleSize = ImageUtils.computeSampleSize(opts, reqWidth, reqHeight);
        }

        opts.inJustDecodeBounds = false;
        // Both purgeable flags are ignored by the platform from Lollipop on.
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // Only Exceptions become a null return; OutOfMemoryError is an Error and propagates to
            // the caller, as the method declares.
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
        } catch (Exception e) {
            return null;
        }

        int orientation = ImageUtils.getExifOrientation(imagePath);
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            bitmap = ImageUtils.rotateBitmapByOrientation(bitmap, orientation, true);
        }
        return bitmap;
    }

    public static boolean ensureDirectory(String filename) {
        // Returns whether the path exists after mkdirs is tried, so an existing regular file at
        // that path also counts as success; an empty or null name gives false.
        if (TextUtils.isEmpty(filename)) {
            return false;
        }

        File file = new File(filename);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            return true;
        }

        return false;

    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Tolerates null and already-recycled bitmaps, so it can be called more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Matrix matrix = new Matrix();
        // Degrees turn clockwise, and filtering is on for this pass. The input is recycled, so
        // callers must use only the returned bitmap; rotateBitmapByExif passes only 90, 180 or
        // 270.
        matrix.postRotate(orientation);
        Bitmap resizedBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.getWidth(),
            bitmap.getHeight(),
            matrix,
            true
        );
        bitmap.recycle();
        return resizedBitmap;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, Uri sourceUri) {
        Bitmap bitmapResult = null;
        InputStream inputStream = null;
        try {
            // The URI is reopened just to read EXIF. When a rotation applies, the input bitmap is
            // recycled by rotateBitmap; for other orientations or on any error, the input is
            // returned unchanged.
            inputStream = BaseApplication.getApplication().getContentResolver().openInputStream(sourceUri);
            ExifInterface exifInterface = new ExifInterface(inputStream);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            WebViewUtils.logDebug(logTag, "the orientation of this image is " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    WebViewUtils.logDebug(logTag, "图片方向值为6，顺时针旋转90度");
                    bitmapResult = rotateBitmap(bitmap,90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    WebViewUtils.logDebug(logTag, "图片方向值为3，顺时针旋转180度");
                    bitmapResult = rotateBitmap(bitmap,180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    WebViewUtils.logDebug(logTag, "图片方向值为8，顺时针旋转270度");
                    bitmapResult = rotateBitmap(bitmap,270);
                    break;
                default:
                    bitmapResult = bitmap;
                    break;
            }
        } catch (Throwable e) {
            WebViewUtils.logError(logTag, e.getMessage(), e);
        } finally {
            // Closed in finally so the stream is released on the error path too.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        if (bitmapResult == null) {
            bitmapResult = bitmap;
        }
        return bitmapResult;
    }

    public static boolean saveBitmap(Bitmap bitmap, String imgPath, Bitmap.CompressFormat format, int quality) {
        boolean isSuccess = true;
        File file = new File(imgPath);
        try {
            // The parent directory must already exist, or createNewFile throws and false is
            // returned. An existing file is not an error: the stream opened next truncates it.
            file.createNewFile();
        } catch (IOException e) {
            Debug.printStackTrace(e);
            isSuccess = false;
            return false;
        }

        FileOutputStream fout;
        try {
            fout = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Debug.printStackTrace(e);
            isSuccess = false;
            return false;
        }
        // quality is the 0-100 compression value; PNG output ignores it.
        bitmap.compress(format, quality, fout);
        try {
            fout.flush();
            fout.close();
        } catch (IOException e) {
            Debug.printStackTrace(e);
            isSuccess = false;
            return false;
        }
        return isSuccess;
    }

}
