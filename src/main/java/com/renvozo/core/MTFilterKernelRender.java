/*
 * Java handle to a native filter-kernel renderer. The constructor creates the native instance and
 * keeps its handle, and most methods forward that handle to a native call, so construction must
 * succeed before anything else. Configuration goes in through loadFilterConfig, setFrameType,
 * setDeviceOrientation and the splice data object, and renderToTexture draws from an input texture
 * into an output texture. release frees the instance on request, and finalize calls the native
 * finalizer with the same handle. A static helper decodes encoded image bytes into a bitmap.
 */
package com.renvozo.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayInputStream;

@Keep
public class MTFilterKernelRender {

    public static final String TAG = "lier_MTFilterKernelRender";

    /**
     * Size, rotation and last_tex are passed along with the handle unchanged; the returned int
     * comes straight from the native call.
     */
    @WorkerThread
    public int renderToTexture(int inputTexture, int outputTexture,int width, int height,int rotation,int last_tex) {
        return nRenderToOutTexture(nativeInstance,inputTexture,outputTexture,width,height,rotation,last_tex);
    }

    /**
     * setFrameType sends the ordinal, so reordering or inserting constants changes the number
     * sent; VideoFrame is 0 and IsolateFrame is 3.
     */
    public enum  MTFilterKernelFrameType {
        MTFilterKernelFrameType_VideoFrame,             //普通视频帧
        MTFilterKernelFrameType_LastFrame,
        MTFilterKernelFrameType_CaptureFrame,           //拍照帧
        MTFilterKernelFrameType_IsolateFrame
    }

    public enum MTFilterKernelScaleType {
        FilterKernel_Scale_NO,                            //不需要缩放
        FilterKernel_Scale_4_3,
        FilterKernel_Scale_16_9,
        FilterKernel_Scale_1_1,
        FilterKernel_Scale_FullScreen,                      //全屏
     }

    public  static class KernelConfig {
        public KernelConfig() {
            MTFilterKernelScaleType scaleType = MTFilterKernelScaleType.FilterKernel_Scale_16_9;
        }
    };


    public interface MTFilterKernelListener {
    }

    public static class  FilterKernelSpliceData{
    };

    /**
     * Stays 0 until nCreate returns; each native call receives this handle.
     */
    private long nativeInstance = 0;
    private FilterKernelSpliceData mSpliceFilterData = new FilterKernelSpliceData();

    private KernelConfig mKernelConfig = new KernelConfig();;
    private MTFilterKernelListener mFilterKernelListener;

    /**
     * If the native library is not loaded yet, nCreate throws UnsatisfiedLinkError; the libraries
     * are then loaded and creation is retried once, and a second failure propagates to the caller.
     */
    public MTFilterKernelRender() {
        try{
            nativeInstance = nCreate();
        }catch (UnsatisfiedLinkError e) {
            MTFilterKernelConfigJNI.loadLibrary();
            nativeInstance = nCreate();
        }
    }


    public void activeEffect() {
        nActiveEffect(nativeInstance);
    }

    /**
     * Returns the one shared instance; callers fill it and then call flushSpliceFilterData to hand
     * it to native code.
     */
    public FilterKernelSpliceData getSpliceFilterData() {
        return mSpliceFilterData;
    }

    public void flushSpliceFilterData() {
        nSetFilterKernelSpliceData(nativeInstance, mSpliceFilterData);
    }

    public boolean loadFilterConfig(String strFilterConfig) {
        return nLoadFilterConfig(nativeInstance, strFilterConfig);
    }

    public void setFrameType(MTFilterKernelFrameType type) {
        nSetFrameType(nativeInstance,type.ordinal());
    }

    public void setDeviceOrientation(int deviceOrientation) {
        nSetDeviceOrientation(nativeInstance,deviceOrientation);
    }

    public void init() {
        nInit(nativeInstance);
    }


    public void setSpliceFilterStatus(boolean statusFlush){
        nSetSpliceFilterStatus(nativeInstance,statusFlush);
    }

    public KernelConfig getFilterKernelConfig() {
        return mKernelConfig;
    }


    public void flushFilterKernelConfig() {
    };


    /**
     * The Java reference is kept here as well as passed to native code.
     */
    public void setMTFilterKernelListener(MTFilterKernelListener callback) {
        mFilterKernelListener = callback;
        nSetMTFilterKernelListener(nativeInstance, callback);
    }


    public void release() {
        nRelease(nativeInstance);
    }

    private native long nCreate();
    private native void nActiveEffect(long instance);
    private native void nInit(long instance);
    private native boolean nLoadFilterConfig(long instance, String rteffect);
    private native void nSetFrameType(long instance, int iFrameType);
    private native void nSetDeviceOrientation(long instance, int iDeviceOrientation);
    private native void nSetFilterKernelSpliceData(long instance, FilterKernelSpliceData data);
    private native void nSetSpliceFilterStatus(long instance, boolean status);
    private native int nRenderToOutTexture(long instance, int iTextureId, int outTextureID,int width,int height,int rotation,int last_tex);
    private native void nSetMTFilterKernelListener(long instance, MTFilterKernelListener callback);

    private native void nRelease(long instance);
    private native void nFinalizer(long instance);

    @Override
    public void finalize() throws Throwable {
        try {
            nFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    /**
     * Decodes into ARGB_8888 without density scaling or alpha premultiplication, so pixel values
     * stay as stored. Returns null when the bytes cannot be decoded or decoding runs out of
     * memory; the padding rectangle the decoder fills is discarded.
     */
    public static Bitmap createFromByteBuffer(byte buffer[]){
        ByteArrayInputStream  input = new ByteArrayInputStream(buffer);
        BitmapFactory.Options  options = new BitmapFactory.Options();
        options.inPremultiplied = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888 ;
        Rect rec = new Rect();
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(input,rec, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
