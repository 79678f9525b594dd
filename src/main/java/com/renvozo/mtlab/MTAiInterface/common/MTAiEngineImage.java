/*
 * Wraps a native image handle together with Java-side metadata (size, stride, pixel format,
 * orientation) and, depending on how it was built, a reference to the caller's pixel source. Each
 * static factory fills the metadata first. It then obtains the native handle through
 * handleUnsatisfiedLinkError, so a link failure reloads the libraries and retries the call.
 * Cloning and rotation each produce a new native handle held by the new object, and release or
 * finalize destroys the handle and zeroes it. The Java side does not check that width, height,
 * stride and format match the pixel data; the pointer factory only logs zero values.
 */
package com.renvozo.mtlab.MTAiInterface.common;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/**
 * 图像处理类
 *
 */
public class MTAiEngineImage extends MTAiEngineNativeBase implements Cloneable
{
    private static native long nativeCreateImageFromFormatByteArray(int width, int height, byte[] image, int pixelFormat, int orientation, int strde);
    private static native long nativeCreateImageFromFormatByteDirectBuffer(int width, int height, ByteBuffer image, int pixelFormat, int orientation, int strde);
    private static native long nativeCreateImageFromFormatBytePointer(int width, int height, long image, int pixelFormat, int orientation, int strde);
    private static native ByteBuffer nativeCreateImageByteBuffer(long nativeInstance);
    private static native long nativeCloneImage(long nativeInstance);
    private static native long nativeRotateImageTo(long nativeInstance, int orientation);
    private static native int nativeGetWidth(long nativeInstance);
    private static native int nativeGetHeight(long nativeInstance);
    private static native int nativeGetStride(long nativeInstance);
    private static native void nativeDestroyInstance(long nativeInstance);
    private static native boolean nativeCopyPixelsToBytePointer(long nativeInstance, long image);

    /**
     * Zero means no native image exists yet; the factories, clone and rotateTo set it, and release
     * resets it to zero.
     */
    private long     mNativeInstance    = 0;       ///< native层句柄
    /**
     * Each factory fills exactly one of the three pixel-source fields. The byte-array factory sets
     * this one, the pointer factory sets mImageBytePointer, and the ByteBuffer factory, including
     * the path through createImageFromBitmap, sets mImageByteBuffer.
     */
    private byte[]   mImageBytes        = null;    ///< 用于保存图像数据
    private long     mImageBytePointer  = 0;       ///< 用于保存图像数据
    private ByteBuffer mImageByteBuffer = null;    ///< 用于保存图像数据
    private int      mWidth             = 0;       ///< 图像宽
    private int      mHeight            = 0;       ///< 图像高
    private int      mPixelFormat       = 0;       ///< 像素格式
    /**
     * Defaults to 1, the same value the one-argument createImageFromBitmap passes.
     */
    private int      mOrientation       = 1;       ///< 图像角度
    private int      mStride            = 0;       ///< 图像行跨度

    /**
     * 像素格式定义
     */
    public static class PixelFormat
    {
        public static final int GRAY     = 0;       ///< Y8
        public static final int RGBA     = 1;       ///< RGBA8888
        public static final int BGRA     = 2;       ///< BGRA8888
        public static final int NV12     = 3;       ///< YUV420_NV12
        public static final int NV21     = 4;       ///< YUV420_NV21
        public static final int I420     = 5;       ///< YUV420_I420

        /**
         * With SOURCE retention this only lets Android lint flag ints other than these six
         * constants where Params is applied; nothing is checked at run time.
         */
        @IntDef({GRAY, RGBA, BGRA, NV12, NV21, I420})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Params
        {
        }
    }

    /// 建议使用以下静态函数构造MTAiEngineImage类
    /// createImageFromFormatByteArray
    /// createImageFromFormatByteBuffer
    /// createImageFromFormatBytePointer

    private MTAiEngineImage(long nativeInstance,
                            ByteBuffer image,
                            int width,
                            int height,
                            int pixelFormat,
                            int orientation,
                            int stride)
    {
        mNativeInstance = nativeInstance;
        mImageByteBuffer = image;
        mWidth = width;
        mHeight = height;
        mPixelFormat = pixelFormat;
        mOrientation = orientation;
        mStride = stride;
    }

    /**
     * 创建一个空Image
     */
    public MTAiEngineImage(){
        // The handle stays 0 and the metadata keeps its defaults until a factory or caller fills
        // them.
        super();
    }

    /**
     * 按照给定的参数创建Image对象
     * @param width			图像的宽度
     * @param height		图像的高度
     * @param image			图像数据
     * @param pixelFormat	图像格式PixelFormat
     * @param orientation 	图像角度，请传入MTAiConstant.ImageOrientation.XX中定义的常量
     * @param stride	 	图像行跨度
     * @return 返回创建的Image对象
     */
    public static MTAiEngineImage createImageFromFormatByteArray(final int width, final int height, final byte[] image, @PixelFormat.Params final int pixelFormat,
                                                                 @MTAiConstant.ImageOrientation.Params final int orientation,final int stride){
        final MTAiEngineImage img = new MTAiEngineImage();
        // Only the reference is kept, so getImageByte returns the caller's own array.
        img.mImageBytes = image;
        img.setWidth(width);
        img.setHeight(height);
        img.setOrientation(orientation);
        img.setStride(stride);
        img.setPixelFormat(pixelFormat);
        // The native call runs inside the retry wrapper. If it throws, the libraries are reloaded
        // and the same assignment runs again, and a second failure propagates to the caller.
        MTAiEngineNativeBase.handleUnsatisfiedLinkError(new Runnable() {
            @Override
            public void run() {
                img.mNativeInstance = nativeCreateImageFromFormatByteArray(width, height, image, pixelFormat, orientation, stride);
            }
        });
        return img;

    }

    /**
     * 按照给定的参数创建Image对象
     * @param width			图像的宽度
     * @param height		图像的高度
     * @param image			图像数据，可为direct或非direct的byte buffer
     * @param pixelFormat	图像格式PixelFormat
     * @param orientation 	图像角度，请传入MTAiConstant.ImageOrientation.XX中定义的常量
     * @param stride	 	图像行跨度
     * @return 返回创建的Image对象，image为null时返回null
     */
    public static MTAiEngineImage createImageFromFormatByteBuffer(final int width, final int height, final ByteBuffer image, @PixelFormat.Params final int pixelFormat,
                                                                  @MTAiConstant.ImageOrientation.Params final int orientation, final int stride){
        if(image == null)
        {
            return null;
        }

        final MTAiEngineImage img = new MTAiEngineImage();
        img.mImageByteBuffer = image;
        img.setWidth(width);
        img.setHeight(height);
        img.setOrientation(orientation);
        img.setStride(stride);
        img.setPixelFormat(pixelFormat);
        MTAiEngineNativeBase.handleUnsatisfiedLinkError(new Runnable() {
            @Override
            public void run() {
                // A direct buffer is handed to native as is. A heap buffer goes through its
                // backing array, so it must be array-backed and not read-only, or array() throws.
                if (image.isDirect()) {
                    img.mNativeInstance = nativeCreateImageFromFormatByteDirectBuffer(width, height, image, pixelFormat, orientation, stride);
                }
                else {
                    img.mNativeInstance = nativeCreateImageFromFormatByteArray(width, height, image.array(), pixelFormat, orientation, stride);
                }
            }
        });

        return img;
    }

    /**
     * 按照给定的参数创建Image对象
     * @param width			    图像的宽度
     * @param height			图像的高度
     * @param image			    传入C++ RAW指针、切勿使用Java new出来的内存
     * @param pixelFormat	    图像格式PixelFormat
     * @param orientation 	    图像角度，请传入MTAiConstant.ImageOrientation.XX中定义的常量
     * @param stride	 	    图像行跨度
     * @return 返回创建的Image对象
     */
    public static MTAiEngineImage createImageFromFormatBytePointer(final int width, final int height, final long image, @PixelFormat.Params final int pixelFormat,
                                                                   @MTAiConstant.ImageOrientation.Params final int orientation, final int stride) {
        // Zero width, height or pointer is only logged; the object is still built and the native
        // factory is still called with those values.
        if(width == 0 || height == 0 || image == 0)
        {
            Log.e("MTAiEngineImage","invalid image parameter");
        }

        final MTAiEngineImage img = new MTAiEngineImage();
        // The address is stored as a plain number, and release does not touch it, so the memory
        // behind it stays the caller's to manage.
        img.mImageBytePointer = image;
        img.setWidth(width);
        img.setHeight(height);
        img.setOrientation(orientation);
        img.setStride(stride);
        img.setPixelFormat(pixelFormat);
        MTAiEngineNativeBase.handleUnsatisfiedLinkError(new Runnable() {
            @Override
            public void run() {
                img.mNativeInstance = nativeCreateImageFromFormatBytePointer(width, height, image, pixelFormat, orientation, stride);
            }
        });

        return img;
    }

    /**
     * 按照给定的参数创建Image对象
     * @param bitmap		    传入布局与Bitmap.Config.ARGB_8888相同的bitmap或者更小的bitmap
     * @param orientation 	    图像角度，请传入MTAiConstant.ImageOrientation.XX中定义的常量
     * @return 返回创建的Image对象
     */
    public static MTAiEngineImage createImageFromBitmap(Bitmap bitmap, @MTAiConstant.ImageOrientation.Params final int orientation)
    {
        MTAiEngineImage image = null;

        // A null or recycled bitmap yields null without any native call.
        if (null != bitmap && !bitmap.isRecycled()) {
            // Other configs are converted to a mutable ARGB_8888 copy; a null config leaves the
            // bitmap as it is, and its raw bytes are then still labelled RGBA.
            if((bitmap.getConfig() != null && Bitmap.Config.ARGB_8888 != bitmap.getConfig())) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // A direct buffer sized to the whole bitmap makes the ByteBuffer factory take its
            // direct native path. ARGB_8888 pixels are written in R, G, B, A byte order, hence
            // PixelFormat.RGBA, and getRowBytes becomes the stride. For example, a 100x50 bitmap
            // gives a stride of 400 and a 20000-byte buffer.
            ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(bitmapBuffer);

            image = createImageFromFormatByteBuffer(bitmap.getWidth(), bitmap.getHeight(),
                                                    bitmapBuffer, PixelFormat.RGBA,
                                                    orientation, bitmap.getRowBytes());
        }

        return image;
    }

    /**
     * 按照默认的参数创建Image对象
     * @param bitmap		    传入布局与Bitmap.Config.ARGB_8888相同的bitmap或者更小的bitmap
     * @return 返回创建的Image对象
     */
    public static MTAiEngineImage createImageFromBitmap(Bitmap bitmap)
    {
        return createImageFromBitmap(bitmap, 1);
    }

    /**
     * 克隆构造函数，调用此函数后返回一个和克隆前自己的副本
     * @param image			创建好的MTAiEngineImage对象
     * @return 返回一个自己的副本
     */
    public static MTAiEngineImage cloneMTImage(MTAiEngineImage image)
    {
        // Only the metadata and a native clone are carried over. The copy holds no byte array,
        // pointer or ByteBuffer, so its getImageByte and getImageByteBuffer return null.
        MTAiEngineImage newImage = new MTAiEngineImage();

        // 拷贝参数
        newImage.setWidth(image.getWidth());
        newImage.setHeight(image.getHeight());
        newImage.setOrientation(image.getOrientation());
        newImage.setStride(image.getStride());
        // 拷贝像素格式
        newImage.setPixelFormat(image.getPixelFormat());

        // 克隆图像
        newImage.mNativeInstance = nativeCloneImage(image.mNativeInstance);
        return newImage;
    }

    /**
     * 克隆构造函数，调用此函数后返回一个和克隆前自己的副本,native层图像同时被克隆
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies every field, so the byte-array and pointer references stay shared
        // with the source; the handle and the buffer are then replaced below.
        MTAiEngineImage image = (MTAiEngineImage)super.clone();
        if(image != null)
        {
            // 拷贝参数
            image.setWidth(this.mWidth);
            image.setHeight(this.mHeight);
            image.setOrientation(this.mOrientation);
            image.setStride(this.mStride);
            // 拷贝像素格式
            image.setPixelFormat(this.mPixelFormat);
            // 克隆图像
            image.mNativeInstance = nativeCloneImage(mNativeInstance);  // 拷贝native层图像
            image.mImageByteBuffer = nativeCreateImageByteBuffer(mNativeInstance);
        }
        return image;
    }

    /**
     * 将图片旋转一个角度，请传入Orientation中定义的常量
     * @param	orientation	角度
     * @return	返回一个新的旋转后的Image对象，对原始图像无影响
     */
    public MTAiEngineImage rotateTo(int orientation) {
        // The source is untouched and the result owns a new native handle. Width, height and
        // stride are read from that handle only after it is assigned, so they follow the layout
        // the native rotation produced rather than the source's values. The result carries no Java
        // pixel source.
        MTAiEngineImage rotatedImage = new MTAiEngineImage();
        rotatedImage.setOrientation(orientation);
        rotatedImage.setPixelFormat(getPixelFormat());
        rotatedImage.mNativeInstance = nativeRotateImageTo(mNativeInstance, orientation);
        rotatedImage.setWidth(nativeGetWidth(rotatedImage.mNativeInstance));
        rotatedImage.setHeight(nativeGetHeight(rotatedImage.mNativeInstance));
        rotatedImage.setStride(nativeGetStride(rotatedImage.mNativeInstance));

        return rotatedImage;
    }

    /**
     * 将图像数据拷贝到指定的内存地址中
     * @param	image	    目标内存地址
     * @return	成功返回true，失败返回false
     */
    public boolean copyPixelsToBytePointer(long image){
        // The destination is a raw native address and no size check is done here, so the caller
        // must make sure it is large enough for this image's pixels.
        return nativeCopyPixelsToBytePointer(mNativeInstance, image);
    }

    /**
     * 对象回收函数
     */
    @Override
    public void finalize() throws Throwable
    {
        try{
            // release zeroes the handle, so when an object was already released by hand,
            // collection passes 0 to the native destroy call instead of the old handle.
            release();
        }finally {
            super.finalize();
        }
    }

    /**
     * 获取图像数据
     * @return 返回图像数据，若没有返回null
     */
    public byte[] getImageByte(){
        return mImageBytes;
    }

    /**
     * 获取图像数据
     * @return 返回图像数据，若没有返回null
     */
    public ByteBuffer getImageByteBuffer() { return mImageByteBuffer; }

    /**
     * 获取native层图像实例句柄，可传入
     * @return nativeInstance
     */
    public long getNativeInstance(){
        return mNativeInstance;
    }

    /**
     * 获取图像宽度
     * @return         值为width
     */
    public int getWidth(){return mWidth;}

    /**
     * 获取图像高度
     * @return         值为height
     */
    public int getHeight(){return mHeight;}

    /**
     * 获取图像角度
     * @return         值为orientation
     */
    public int getOrientation(){return mOrientation;}

    /**
     * 获取图像行跨度
     * @return         值为stride
     */
    public int getStride(){return mStride;}

    /**
     * 获取图像格式
     * @return         图像格式,{@link PixelFormat.Params}
     */
    public int getPixelFormat(){return mPixelFormat;}

    /**
     * 释放内存
     */
    public void release(){
        // After this the handle is 0, so getNativeInstance returns 0 and later native calls on
        // this object get a zero handle.
        nativeDestroyInstance(mNativeInstance);
        mNativeInstance = 0;

        if(mImageByteBuffer != null)
        {
            // clear only resets position and limit; dropping the reference is what lets the buffer
            // be collected. The byte-array and pointer fields are left as they are.
            mImageByteBuffer.clear();
            mImageByteBuffer = null;
        }
    }
    /**
     * 设置图像宽度
     * @param width
     */
    public void setWidth(int width){this.mWidth = width;}

    /**
     * 设置图像高度
     * @param height
     */
    public void setHeight(int height){this.mHeight = height;}

    /**
     * 设置图像方向
     * @param orientation
     */
    public void setOrientation(int orientation){this.mOrientation = orientation;}

    /**
     * 设置图像行跨度
     * @param stride
     */
    public void setStride(int stride){this.mStride = stride;}

    /**
     * 设置像素格式
     * @param format
     */
    public void setPixelFormat(@PixelFormat.Params int format){this.mPixelFormat = format;}
}
