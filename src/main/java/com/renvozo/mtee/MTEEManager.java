/*
 * Provides one process-wide manager built on a lazily loaded holder class. It wraps a native
 * manager handle and creates, copies and destroys the native engines behind MTEEInterface objects.
 * It also builds and frees compact beauty preprocessing data from a pixel buffer. Each engine's
 * lifetime runs from createInterface or copyFrom to destroyInterface.
 */
package com.renvozo.mtee;

import androidx.annotation.NonNull;

import com.renvozo.mtee.data.MTEEPreProcData;

import java.nio.ByteBuffer;

/**
 * MTEE Manager，用于获取本类单例，并创建MTEEInterface等接口类
 */
public class MTEEManager extends MTEEBaseNative {

    public static class Holder {
        /**
         * The JVM initializes this class on the first getInstance call, so the manager is built
         * lazily and exactly once.
         */
        private static final MTEEManager manager = new MTEEManager();

        private Holder() {}
    }

    /**
     * 获取MTEEManager实例
     *
     * @return MTEEManager实例
     */
    public static MTEEManager getInstance() {
        return Holder.manager;
    }

    /**
     * 创建MTEE Interface.
     *
     * @param instanceType Interface实例类型
     * @return 返回Interface实例, 可通过其进行初始化和实际的算法处理
     */
    @NonNull
    public MTEEInterface createInterface(int instanceType) {
        // Each call creates a new native engine and a distinct Java wrapper around it.
        return new MTEEInterface(native_createInterface(nativeInstance, instanceType));
    }

    /**
     * 复制一个实例.
     *
     * @return 返回Interface实例, 可通过其进行初始化和实际的算法处理
     */
    @NonNull
    public MTEEInterface copyFrom(@NonNull MTEEInterface copyTarget) {
        // The copy gets its own native handle, so releasing it does not release copyTarget.
        return new MTEEInterface(native_copyFrom(nativeInstance, copyTarget.nativeInstance));
    }

    /**
     * 释放Interface及其相关资源.
     */
    public void destroyInterface(@NonNull MTEEInterface targetInterface) {
        // The native engine is destroyed first, then the wrapper's data holder is freed, and the
        // wrapper's handle is reset last.
        native_destroyInterface(nativeInstance, targetInterface.nativeInstance);
        targetInterface.onDestroyed();
        targetInterface.resetNativeInstance();
    }

    /**
     * Create a internal use data
     */
    public MTEEPreProcData createCompactBeautyData(ByteBuffer data, int width, int height, int format) {
        // The Java wrapper exists before the native data is built, so the returned object already
        // has the native pointer set.
        MTEEPreProcData preProcData = new MTEEPreProcData();

        // Native builds the data from the buffer using the given width, height and format.
        long nativePtr = native_createCompactBeautyData(nativeInstance,
                data, width, height, format);

        preProcData.setCompactBeautyData(nativePtr);

        return preProcData;
    }

    /**
     * destroy a internal use data
     */
    public void destroyCompactBeautyData(MTEEPreProcData preProcData) {
        // Passes the wrapper's nativeInstance to native for destruction.
        native_destroyCompactBeautyData(nativeInstance, preProcData.nativeInstance);
    }

    @Override
    public long createInstance() {
        // Supplies the native manager handle that the base class holds as nativeInstance.
        return native_createInstance();
    }

    @Override
    public void releaseInstance() {   // 释放在底层分配的实例
        native_releaseInstance(nativeInstance);
    }

    private native long native_createInstance();

    private native void native_releaseInstance(long managerInstance);

    private native long native_createInterface(long managerInstance, int instanceType);

    private native long native_copyFrom(long managerInstance, long copyFrom);

    private native void native_destroyInterface(long managerInstance, long targetInterface);

    private native void native_destroyCompactBeautyData(long managerInstance, long preProcDataInstance);

    private native long native_createCompactBeautyData(long managerInstance, ByteBuffer data,
                                                       int width, int height, int format);
}
