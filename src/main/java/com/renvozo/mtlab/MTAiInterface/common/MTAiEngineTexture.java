/*
 * Wraps a native texture handle and its OpenGL texture ID; width and height are kept from the
 * factory arguments. The factories create the native object inside the retry wrapper and then read
 * the ID from it. Clones share one native texture: super.clone copies the reference to the same
 * AtomicInteger, clone increments it and release decrements it. The native object is therefore
 * destroyed only by the release that brings the count to zero.
 */
package com.renvozo.mtlab.MTAiInterface.common;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 帧缓冲组件类
 *
 */
public class MTAiEngineTexture extends MTAiEngineNativeBase implements Cloneable {
    private static native long nativeCreateTextureFromFormatByteArray(int width, int height, byte[] image);
    private static native long nativeCreateTextureFromFormatByteDirectBuffer(int width, int height, ByteBuffer image);
    private static native int nativeGetID(long nativeInstance);
    private static native int nativeGetWidth(long nativeInstance);
    private static native int nativeGetHeight(long nativeInstance);
    private static native void nativeDestroyInstance(long nativeInstance);

    private long     mNativeInstance    = 0;          ///< native层句柄
    private int      mWidth             = 0;          ///< 图像宽
    private int      mHeight            = 0;          ///< 图像高
    private int      mTextureID         = 0;
    /**
     * Starts at 1 for the object that created the native texture and is shared by reference with
     * all its clones. With an original and two clones the count is 3, and the third release is the
     * one that destroys.
     */
    private final AtomicInteger mRefCount = new AtomicInteger(1);

    /**
     * 私有构造函数，禁止不合法的构造
     * @param nativeInstance	native层实例句柄
     * @param id				纹理ID
     * @param width				图像的宽度
     * @param height			图像的高度
     */
    private MTAiEngineTexture(long nativeInstance,
                            int id,
                            int width,
                            int height) {
        this.mNativeInstance = nativeInstance;
        this.mTextureID = id;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * 创建一个空Texture
     */
    public MTAiEngineTexture(){
        super();
    }

    /**
     * 按照给定的参数创建Texture对象
     * @param width			图像的宽度
     * @param height		图像的高度
     * @param image			图像数据
     * @return 返回创建的Texture对象
     */
    public static MTAiEngineTexture createTextureFromFormatByteArray(final int width, final int height, final byte[] image){
        final MTAiEngineTexture texture = new MTAiEngineTexture();
        // Width and height come from the arguments, not from the native object.
        texture.setWidth(width);
        texture.setHeight(height);
        MTAiEngineNativeBase.handleUnsatisfiedLinkError(new Runnable() {
            @Override
            public void run() {
                texture.mNativeInstance = nativeCreateTextureFromFormatByteArray(width, height, image);
                // The ID is read inside the same runnable after the handle is set, so a retry
                // redoes both steps together.
                texture.setID(nativeGetID(texture.mNativeInstance));
            }
        });

        return texture;

    }

    /**
     * 按照给定的参数创建Texture对象
     * @param width			图像的宽度
     * @param height		图像的高度
     * @param image			图像数据，可为direct或非direct的byte buffer
     * @return 返回创建的Texture对象，image为null时返回null
     */
    public static MTAiEngineTexture createTextureFromFormatByteBuffer(final int width, final int height, final ByteBuffer image){
        if(image == null)
        {
            return null;
        }

        final MTAiEngineTexture texture = new MTAiEngineTexture();
        texture.setWidth(width);
        texture.setHeight(height);
        MTAiEngineNativeBase.handleUnsatisfiedLinkError(new Runnable() {
            @Override
            public void run() {
                if (image.isDirect()) {
                    texture.mNativeInstance = nativeCreateTextureFromFormatByteDirectBuffer(width, height, image);
                }
                else {
                    // Heap buffers go through their backing array, which must exist and be
                    // writable for array() to succeed.
                    texture.mNativeInstance = nativeCreateTextureFromFormatByteArray(width, height, image.array());
                }
                texture.setID(nativeGetID(texture.mNativeInstance));
            }
        });

        return texture;
    }

    /**
     * 克隆构造函数，调用此函数后返回一个和克隆前自己的副本(浅克隆，底层共享同一个Texture)
     * @return 返回一个自己的副本
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        MTAiEngineTexture texture = (MTAiEngineTexture)super.clone();
        if(texture != null)
        {
            // 拷贝参数
            texture.mTextureID = this.mTextureID;
            // Only a clone of a live texture adds a reference; cloning after release leaves the
            // count alone because the copied handle is 0.
            if (texture.mNativeInstance != 0) {
                mRefCount.incrementAndGet();
            }
            texture.setWidth(this.mWidth);
            texture.setHeight(this.mHeight);
        }
        return texture;
    }

    /**
     * 对象垃圾回收函数
     */
    @Override
    public void finalize() throws Throwable
    {
        try{
            // release zeroes the handle, so collection after a manual release does not decrement
            // the shared count a second time.
            release();
        }finally {
            super.finalize();
        }
    }

    /**
     * 获取native层组件实例句柄，可传入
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
     * 获取Texture的ID，即OpenGL中的图像ID
     * @return 此ID可用于OpenGL中类似glBindTexture的函数
     */
    public int getID(){return mTextureID;}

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
     * 设置图像纹理ID
     * @param id
     */
    public void setID(int id){this.mTextureID = id;}

    /**
     * 手动释放内存
     */
    public void release() {
        // A zero handle short-circuits the test, so the count is left alone and the destroy call
        // gets 0. Otherwise the count drops by one, and the native texture is destroyed only when
        // it reaches zero.
        if (mNativeInstance == 0 || mRefCount.decrementAndGet() == 0) {
            nativeDestroyInstance(mNativeInstance);
        }
        // Zeroing the handle means each object decrements the shared count at most once.
        mNativeInstance = 0;
    }
}
