/*
 * Wraps one native engine handle and routes each public call to a matching native method, passing
 * that handle as the first argument. The getters reuse one Java object per field: each call
 * refreshes it from a native pointer through load and returns the same object. The setters push a
 * caller-filled object back into native storage through sync. A lazily created native data holder
 * is shared by the callback registration and the per-face parameter path. onDestroyed releases
 * that holder, and releaseInstance calls onDestroyed. The first addCallback registers a single
 * internal callback with native, and that callback forwards each native event to every Java
 * listener.
 */
package com.renvozo.mtee;

import androidx.annotation.NonNull;

import com.renvozo.mtee.callback.MTEECallback;
import com.renvozo.mtee.data.MTEEBaseData;
import com.renvozo.mtee.data.MTEEImportImageData;
import com.renvozo.mtee.interaction.MTEELayerController;
import com.renvozo.mtee.meimoji.MTEEMeimojiConfig;
import com.renvozo.mtee.option.MTEEMaleMakeupOption;
import com.renvozo.mtee.option.MTEEOptionParams;
import com.renvozo.mtee.params.MTEEEffectParams;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtee.query.MTEEEffectControlData;
import com.renvozo.mtee.query.MTEEFeatureQuery;

import java.util.ArrayList;

/**
 * MTEE Native层接口
 */
public class MTEEInterface extends MTEEBaseNative {

    /**
     * Native数据操作类实例.
     */
    private long nativeDataHolderInstance = 0;

    /**
     * 数据申请接口类，提供对于本地feature申请参数的设置和获取.
     */
    private final MTEEDataRequire dataRequire = new MTEEDataRequire();
    /**
     * 数据申请接口类，提供对于本地feature Capture分支申请参数的设置和获取.
     */
    private final MTEEDataRequire dataRequireCapture = new MTEEDataRequire();

    /**
     * 数据查询接口类，提供人脸检测及Feature数据查询.
     */
    private final MTEEFeatureQuery featureQuery = new MTEEFeatureQuery();

    /**
     * 效果控制数据.
     */
    private final MTEEEffectControlData effectControlData = new MTEEEffectControlData();

    /**
     * 可选参数，用于部分可选信息的设置和查询.
     */
    private final MTEEOptionParams optionParams = new MTEEOptionParams();

    /**
     * 男妆参数.
     */
    private final MTEEMaleMakeupOption maleMakeupOption = new MTEEMaleMakeupOption();

    /**
     * 效果参数，用于美颜、美型、滤镜等功能的参数设置与查询.
     */
    private final MTEEEffectParams effectParams = new MTEEEffectParams();

    /**
     * 面具配置.
     */
    private final MTEEMeimojiConfig meimojiConfig = new MTEEMeimojiConfig();

    /**
     * Java层Callback列表.
     */
    private final ArrayList<MTEECallback> callbackList = new ArrayList<>();

    /**
     * 传入Native的Callback.
     */
    private MTEECallback callbackInternal;

    /**
     * Layer控制类
     */
    private MTEELayerController layerController = null;

    /**
     * 释放时需调用{@link #onDestroyed()}释放Native数据操作类实例.
     */
    public MTEEInterface(long nativeInstance) {
        // The handle comes from MTEEManager.createInterface or copyFrom and is kept by the base
        // class as nativeInstance, which every native call here uses.
        super(nativeInstance);
    }

    /**
     * Creates the native data holder on first use and caches its pointer. Zero means it has not
     * been created yet or onDestroyed has released it, so a call after onDestroyed creates a fresh
     * holder. It is reached from initCallbackInternal and pushFaceIdParams.
     */
    private long checkDataHolder() {
        if (nativeDataHolderInstance == 0) {
            nativeDataHolderInstance = native_createDataHolder();
        }

        return nativeDataHolderInstance;
    }

    /**
     * Returns a copy of the callback list taken under the same lock as addCallback and removeCallback.
     */
    private synchronized ArrayList<MTEECallback> copyCallbacks() {
        // Iterating this copy instead of callbackList lets a listener add or remove callbacks from
        // inside its own event without disturbing the loop in progress.
        return new ArrayList<>(callbackList);
    }

    private void initCallbackInternal() {
        // callbackInternal is never reset, so it is built and handed to native once for the
        // lifetime of this object. After every listener is removed it stays registered and loops
        // over an empty list.
        if (callbackInternal == null) {
            // Forwards every native event to each listener in callbackList, in the order they were
            // added. Each event is delivered to a copy of the list taken under the lock, so
            // callbacks added or removed meanwhile take effect from the next event.
            callbackInternal = new MTEECallback() {
                @Override
                public void messageCallback(String key, String value) {
                    for (MTEECallback callback : copyCallbacks()) {
                        callback.messageCallback(key, value);
                    }
                }

                @Override
                public void keysUpdateCallback(String[] updateKeys) {
                    for (MTEECallback callback : copyCallbacks()) {
                        callback.keysUpdateCallback(updateKeys);
                    }
                }

                @Override
                public void arIsCanUndoCallback(boolean canUndo) {
                    for (MTEECallback callback : copyCallbacks()) {
                        callback.arIsCanUndoCallback(canUndo);
                    }
                }

                @Override
                public void arIsInPaintingCallback(boolean isInPainting) {
                    for (MTEECallback callback : copyCallbacks()) {
                        callback.arIsInPaintingCallback(isInPainting);
                    }
                }

                @Override
                public void arIsInFreezeCallback(boolean isInfreeze) {
                    for (MTEECallback callback : copyCallbacks()) {
                        callback.arIsInFreezeCallback(isInfreeze);
                    }
                }
            };

            // checkDataHolder runs before the native call, so the holder exists and its pointer is
            // valid by the time native stores the callback.
            native_setCallback(nativeInstance, checkDataHolder(), callbackInternal);
        }
    }

    /**
     * 添加一个Callback.
     *
     * @param callback 回调监听类对象
     */
    public synchronized void addCallback(MTEECallback callback) {
        // Synchronized: hubs that share this interface add and remove their callbacks from their
        // own engine threads.
        // The list accepts duplicates, so the same callback added twice is notified twice per
        // event.
        callbackList.add(callback);
        // Called after the add, so the first listener is already in the list when native starts
        // delivering events. Later calls find callbackInternal set and return at once.
        initCallbackInternal();
    }

    /**
     * 移除一个Callback.
     *
     * @param callback 回调监听类对象
     */
    public synchronized void removeCallback(MTEECallback callback) {
        // ArrayList.remove(Object) drops only the first equal entry. A callback added twice needs
        // two removals, and removing one that was never added does nothing. The native
        // registration of callbackInternal is kept either way.
        callbackList.remove(callback);
    }

    /**
     * 获取面具配置类.
     *
     * @return 返回面具配置类{@link MTEEMeimojiConfig}
     */
    @NonNull
    public MTEEMeimojiConfig getMeimojiConfig() {
        // Native writes the current config into the cached object's native storage. Every call
        // returns that same object, so a reference taken earlier also sees the refreshed values.
        native_getMeimojiConfig(nativeInstance, meimojiConfig.nativeInstance);
        return meimojiConfig;
    }

    /**
     * 设置面具配置.
     *
     * @return 配置是否设置成功
     */
    public boolean changeMeimojiConfig(@NonNull MTEEMeimojiConfig config) {
        // Any config object works here, not only the one returned by getMeimojiConfig. Only its
        // native pointer is passed.
        return native_changeMeimojiConfig(nativeInstance, config.nativeInstance);
    }

    /**
     * 应用MTEEConfig配置.
     *
     * @return true为应用成功
     */
    public boolean applyConfig() {
        // The result comes straight from native; no Java-side state changes.
        return native_applyConfig(nativeInstance);
    }

    /**
     * 释放MTEE Native实例内资源，但不释放实例本身.
     *
     * @return 是否释放成功
     */
    public boolean releaseNative() {
        // The handle itself stays set, so the other methods can still be called on this object
        // afterwards.
        return native_release(nativeInstance);
    }

    /**
     * 停止独立播放的BGM.
     */
    public void independentMusicStop() {
        native_independentMusicStop(nativeInstance);
    }

    /**
     * 设置初始配置.
     *
     * @return 配置是否应用成功
     */
    public boolean initial() {
        // The result of native_initial is captured first. The debug path is then applied whether
        // or not initialization succeeded, and that step does not change the returned value.
        boolean res = native_initial(nativeInstance);
        String debugPath = MTEEGlobalSetting.getDebugFilePath();
        // A null path means no debug file is configured, and native is left untouched.
        if (debugPath != null) {
            native_setDebugFilePath(nativeInstance, debugPath);
        }

        return res;
    }

    /**
     * 是否已初始化.
     */
    public boolean isInitialized() {
        return native_isInitialized(nativeInstance);
    }

    /**
     * 输出当前的配置
     *
     * @return 以字符串形式的结果
     */
    public String dumpConfig(long configType) {
        // configType is a long here, while the change*Config methods take an int.
        return native_dumpConfig(nativeInstance, configType);
    }

    /**
     * 执行OpenGL操作，进行内部实际的算法绘制.
     *
     * @return 成功时绘制帧标记为true
     */
    public boolean onDrawFrame(int textureId, int textureWidth, int textureHeight,
                               int videoSourceRotation, int flipAxis,
                               int flipAxisAfterRotation) {
        // The native boolean is returned as is, with no retry or state update on the Java side.
        return native_onDrawFrame(nativeInstance, textureId, textureWidth, textureHeight,
                videoSourceRotation, flipAxis, flipAxisAfterRotation);
    }

    /**
     * 优化版本的DrawFrame.
     */
    public int onDrawFrameOptimize(int textureId, int textureWidth, int textureHeight,
                                   int videoSourceRotation, int flipAxis,
                                   int flipAxisAfterRotation) {
        // Same arguments as onDrawFrame, but the native result comes back as an int instead of a
        // boolean.
        return native_onDrawFrameOptimize(nativeInstance, textureId, textureWidth, textureHeight,
                videoSourceRotation, flipAxis, flipAxisAfterRotation);
    }

    /**
     * 传递触摸事件.
     *
     * @param action    动作
     * @param x         x
     * @param y         y
     * @param pointerId pointer Id
     * @param timestamp 时间戳
     */
    public void onTouchEvent(int action, float x, float y, int pointerId, long timestamp) {
        // pointerId is passed in the native parameter position that the declaration names
        // strength.
        native_onTouchEvent(nativeInstance, action, x, y, pointerId, timestamp);
    }

    /**
     * 设置数据到内部使用.
     */
    public void setNativeData(@NonNull MTEEBaseData data) {
        // The sub-data type travels with the pointer so native can tell which concrete data the
        // pointer refers to.
        native_setNativeData(nativeInstance, data.nativeInstance, data.getSubDataType());
    }

    /**
     * 获取当前内部引用的外部数据申请参数.
     */
    @NonNull
    public MTEEDataRequire getDataRequire() {
        // The native call returns a pointer to the engine's own require data, and load refreshes
        // the cached Java object from it. Callers holding the returned object see its values
        // change on the next call.
        dataRequire.load(native_getDataRequire(nativeInstance));

        return dataRequire;
    }

    /**
     * 获取Capture分支的外部数据申请参数.
     */
    @NonNull
    public MTEEDataRequire getCaptureDataRequire() {
        // A separate cached object from dataRequire, so refreshing the capture branch never
        // overwrites the main branch's values.
        dataRequireCapture.load(native_getCaptureDataRequire(nativeInstance));

        return dataRequireCapture;
    }

    /**
     * 获取引擎特性查询实例.
     */
    @NonNull
    public MTEEFeatureQuery getFeatureQuery() {
        // Refreshed from native on every call, and the same cached object is returned.
        featureQuery.load(native_getFeatureQuery(nativeInstance));
        return featureQuery;
    }

    /**
     * 获取效果控制数据.
     */
    @NonNull
    public MTEEEffectControlData getEffectControlData() {
        // Unlike the other getters, load receives the engine handle itself rather than a pointer
        // fetched through a native getter.
        effectControlData.load(nativeInstance);
        return effectControlData;
    }

    /**
     * 获取MEE中Layer的控制类.
     */
    public MTEELayerController getLayerController() {
        // The controller is built once from the native pointer and then reused. Later calls,
        // including calls after releaseNative, return the same object without asking native again.
        if (layerController == null) {
            layerController = new MTEELayerController(native_getLayerController(nativeInstance));
        }

        return layerController;
    }

    /**
     * 设置效果参数到内部使用.
     */
    public void setEffectParams(@NonNull MTEEEffectParams newParams) {
        // sync writes the caller's values into the engine's live parameter storage. The argument
        // may be the object from getEffectParams after editing, or a separate instance.
        newParams.sync(native_getParams(nativeInstance));
    }

    /**
     * 从Native加载效果参数到java.
     */
    @NonNull
    public MTEEEffectParams getEffectParams() {
        // Every call reloads the single cached effectParams object, so edits made to it without
        // setEffectParams are overwritten here.
        effectParams.load(native_getParams(nativeInstance));
        return effectParams;
    }

    /**
     * 人脸限制规则的参数设置，给指定人脸设置一个独立的参数列表.
     *
     * @param faceId               需要调节效果的人脸id
     * @param faceSpecificParamDic 对应faceId的参数列表
     */
    public void pushFaceIdParams(int faceId, @NonNull MTEEEffectParams faceSpecificParamDic) {
        // Creates the data holder if needed, because the per-face cache is obtained through it.
        long dataHolder = checkDataHolder();
        // The cache is requested using the engine's current params pointer, and the caller's
        // values go into this cache rather than the engine's shared params.
        long cache = native_getEffectParamsCache(dataHolder, native_getParams(nativeInstance));
        // The sync must happen before the push, so native receives the face-specific values. For
        // example, pushing faceId 2 sends the caller's values for face 2 only, and the shared
        // params stay unchanged.
        faceSpecificParamDic.sync(cache);
        native_pushFaceLimitRuleParams(nativeInstance, faceId, cache);
    }

    /**
     * 清除所有对于FaceId的限制规则参数.
     */
    public void cleanFaceIdParams() {
        // Drops every per-face rule set through pushFaceIdParams at once; there is no per-face
        // removal here.
        native_cleanFaceLimitRuleParams(nativeInstance);
    }

    /**
     * 更换复杂配置.
     *
     * @param configType 配置种类.
     * @param defaultXml 配置参数.
     */
    public boolean changeComplexConfig(int configType, String defaultXml) {
        return native_changeComplexConfig(nativeInstance, configType, defaultXml);
    }

    /**
     * 更换配置.
     *
     * @param configType 配置种类.
     * @param defaultXml 配置参数.
     */
    public boolean changeConfig(int configType, String defaultXml) {
        return native_changeConfig(nativeInstance, configType, defaultXml);
    }

    /**
     * 更换公共配置.
     *
     * @param configType 配置种类.
     * @param defaultXml 配置参数.
     */
    public boolean changePublicConfig(int configType, String defaultXml) {
        return native_changePublicConfig(nativeInstance, configType, defaultXml);
    }

    /**
     * 获取复杂配置的种类.
     */
    public int getConfigComplexValue() {
        return native_getConfigComplexValue(nativeInstance);
    }

    /**
     * 获取可选参数.
     *
     * @return 返回可选参数实例
     */
    @NonNull
    public MTEEOptionParams getOptionParams() {
        // The same cached object is refreshed and returned on each call.
        optionParams.load(native_getOptionParams(nativeInstance));
        return optionParams;
    }

    /**
     * 获取男妆参数.
     *
     * @return 返回男妆参数实例
     */
    @NonNull
    public MTEEMaleMakeupOption getMaleMakeupOption() {
        // Same load-and-return pattern as getOptionParams, using a separate cached object.
        maleMakeupOption.load(native_getMaleMakeupOption(nativeInstance));
        return maleMakeupOption;
    }

    /**
     * 设置可选参数.<br>
     * 使用前先进行获取，填充实例数据后设置.
     *
     * @param optionParams MTEEOptionParams实例
     */
    public void setOptionParams(@NonNull MTEEOptionParams optionParams) {
        // The parameter shadows the field, so this syncs the caller's object into native. The
        // cached field stays untouched until the next getOptionParams.
        optionParams.sync(native_getOptionParams(nativeInstance));
    }

    /**
     * 设置男妆参数.<br>
     * 使用前先进行获取，填充实例数据后设置.
     *
     * @param maleMakeupOption MTEEMaleMakeupOption实例
     */
    public void setMaleMakeupOption(@NonNull MTEEMaleMakeupOption maleMakeupOption) {
        // The parameter shadows the field of the same name, so the caller's object is written to
        // native.
        maleMakeupOption.sync(native_getMaleMakeupOption(nativeInstance));
    }

    /**
     * 获取标签.
     */
    public long getTag() {
        return native_getTag(nativeInstance);
    }

    /**
     * 更新MTEE的缓存数据.
     */
    public void updateCacheData() {
        native_updateCacheData(nativeInstance);
    }

    /**
     * 清理MTEE的缓存数据.
     */
    public void cleanCacheData() {
        native_cleanCacheData(nativeInstance);
    }

    /**
     * 设置外部资源的路径.
     *
     * @param type 资源类型
     * @param path 路径
     */
    public void setExternalMaterialPath(int type, String path) {
        native_setExternalMaterialPath(nativeInstance, type, path);
    }

    /**
     * 释放Native数据操作类实例.
     */
    public void onDestroyed() {
        // The zero check makes repeated calls harmless, and resetting to zero lets checkDataHolder
        // create a new holder later. Both releaseInstance and MTEEManager.destroyInterface reach
        // this method.
        if (nativeDataHolderInstance != 0) {
            native_releaseDataHolder(nativeDataHolderInstance);
            nativeDataHolderInstance = 0;
        }
    }

    /**
     * 加载复制的配置.
     */
    public boolean loadCopyConfig() {
        return native_loadCopyConfig(nativeInstance);
    }

    /**
     * 释放Native实例内资源并复制配置.
     */
    public boolean releaseNativeWithCopyConfig() {
        return native_releaseWithCopyConfig(nativeInstance);
    }

    /**
     * 撤销全部AR操作.
     */
    public void arUndoAll() {
        native_arUndoAll(nativeInstance);
    }

    /**
     * 回退一步.
     */
    public void arUndoOnce() {
        native_arUndoOnce(nativeInstance);
    }

    /**
     * 切换到下一张脸.
     */
    public void changeEachFaceInOrder() {
        native_changeEachFaceInOrder(nativeInstance);
    }

    /**
     * 关闭BGM.
     */
    public void musicDisable() {
        native_musicDisable(nativeInstance);
    }

    /**
     * 重新开启BGM.
     */
    public void musicEnable() {
        native_musicEnable(nativeInstance);
    }

    /**
     * 调整当前BGM的音量.
     *
     * @param audioLevel 音量
     */
    public void musicSetVolume(float audioLevel) {
        native_musicSetVolume(nativeInstance, audioLevel);
    }

    /**
     * 重新播放AR效果.
     */
    public void replayAR() {
        native_replayAR(nativeInstance);
    }

    /**
     * 设置输入的图像数据，为null时传入一个新建的空数据
     */
    public void setImportImageData(MTEEImportImageData importImageData) {
        // A non-null argument's native pointer is passed straight through.
        if (importImageData != null) {
            native_setImportImageData(nativeInstance, importImageData.nativeInstance);
        } else {
            // A fresh, empty import object is built locally, and its native pointer is handed over
            // in place of the null.
            importImageData = new MTEEImportImageData();
            native_setImportImageData(nativeInstance, importImageData.nativeInstance);
        }
    }

    /**
     * BGM独立播放.
     *
     * @param bgmPath 素材的全路径
     */
    public void independentMusicStart(String bgmPath) {
        native_independentMusicStart(nativeInstance, bgmPath);
    }

    /**
     * 播放bgm.
     */
    public void replayBGM() {
        native_replayBGM(nativeInstance);
    }

    /**
     * 控制独立播放BGM的播放进度.
     *
     * @param seekTime 进度时间
     */
    public void independentMusicSeek(float seekTime) {
        native_independentMusicSeek(nativeInstance, seekTime);
    }

    /**
     * 设置DodgeBurn效果类型.
     *
     * @param type 效果类型
     */
    public void setDodgeBurnEffectType(int type) {
        native_setDodgeBurnEffectType(nativeInstance, type);
    }

    /**
     * MEE结构体中postMessage封装.
     *
     * @param key   关键字
     * @param value 值
     */
    public void postMessage(String key, String value) {
        native_postMessage(nativeInstance, key, value);
    }

    /**
     * 设置key value pair供部分内部逻辑使用.
     *
     * @param key   关键字
     * @param value 值
     */
    public void setKeyValue(String key, String value) {
        native_setKeyValue(nativeInstance, key, value);
    }

    /**
     * 返回图像剩余色偏.
     */
    public float[] getBeautyImageColorCastDegree() {
        return native_getBeautyImageColorCastDegree(nativeInstance);
    }

    /**
     * Only forwards the path to native; nothing is checked or cached on the Java side.
     */
    public void setDodgeBurnModelPath(String modelPath) {
        native_setDodgeBurnModelPath(nativeInstance, modelPath);
    }


    /**
     * 设置debug选项.
     *
     * @param debugOption debug选项
     */
    public void setDebugOption(long debugOption) {
        native_setDebugOption(nativeInstance, debugOption);
    }


    /**
     * 设置DodgeBurn设备类型
     *
     * @param type 设备类型
     */
    public void setDodgeBurnDeviceType(int type) {
        native_setDodgeBurnDeviceType(nativeInstance, type);
    }

    /**
     * 设置是否启用多人脸的紧凑美颜.
     */
    public void setEnableCompactBeautyMultiFace(boolean enable) {
        native_setEnableCompactBeautyMultiFace(nativeInstance, enable);
    }

    /**
     * 设置极小脸限制类型.
     *
     * @param limitType 极小脸限制类型
     */
    public void setBeautyMiniFaceLimitType(int limitType) {
        native_setBeautyMiniFaceLimitType(nativeInstance, limitType);
    }

    @Override
    public void releaseInstance() {   // 释放在底层分配的实例
        native_releaseInstance(nativeInstance);
        onDestroyed();
    }

    /**
     * Native entry points. The first argument of each instance method is the engine handle from
     * the base class. The exceptions are data-holder creation and release and
     * native_getEffectParamsCache, which take the holder pointer.
     */
    private native long native_createInstance(int instanceType);

    private native void native_releaseInstance(long instance);

    private native boolean native_onDrawFrame(long instance, int textureId, int textureWidth, int textureHeight, int videoSourceRotation, int flipAxis, int flipAxisAfterRotation);

    private native int native_onDrawFrameOptimize(long instance, int textureId, int textureWidth, int textureHeight, int videoSourceRotation, int flipAxis, int flipAxisAfterRotation);

    private native void native_onTouchEvent(long instance, int action, float x, float y, int strength, long timeStamp);

    private native void native_setNativeData(long instance, long dataPtr, int subDataType);

    private native long native_createDataHolder();

    private native void native_setCallback(long instance, long dataHolderPtr, MTEECallback callback);

    private native void native_releaseDataHolder(long dataHolderPtr);

    private native boolean native_initial(long instance);

    private native boolean native_applyConfig(long instance);

    private native boolean native_release(long instance);

    private native long native_getParams(long instance);

    private native long native_getDataRequire(long instance);

    private native long native_getCaptureDataRequire(long instance);

    private native long native_getFeatureQuery(long instance);

    private native long native_getLayerController(long instance);

    private native boolean native_changeMeimojiConfig(long instance, long meimojiConfig);

    private native void native_pushFaceLimitRuleParams(long instance, int faceID, long effectParams);

    private native void native_cleanFaceLimitRuleParams(long instance);

    private native int native_getConfigComplexValue(long instance);

    private native long native_getOptionParams(long instance);

    private native long native_getMaleMakeupOption(long instance);

    private native long native_getTag(long instance);

    private native boolean native_changeComplexConfig(long instance, int configType, String defaultXml);

    private native boolean native_changeConfig(long instance, int configType, String defaultXml);

    private native boolean native_changePublicConfig(long instance, int configType, String defaultXml);

    private native void native_setExternalMaterialPath(long instance, int type, String path);

    private native void native_getMeimojiConfig(long instance, long config);

    private native String native_dumpConfig(long instance, long configType);

    private native void native_independentMusicStart(long instance, String bgmPath);

    private native void native_independentMusicSeek(long instance, float seekTime);

    private native void native_independentMusicStop(long instance);

    private native void native_updateCacheData(long instance);

    private native void native_cleanCacheData(long instance);

    private native void native_setDodgeBurnEffectType(long instance, int type);

    private native void native_postMessage(long instance, String key, String value);

    private native void native_setKeyValue(long instance, String key, String value);

    private native float[] native_getBeautyImageColorCastDegree(long instance);

    private native void native_setDodgeBurnModelPath(long instance, String path);

    private native void native_setDebugOption(long instance, long debugOption);

    private native void native_setDebugFilePath(long instance, String filePath);

    private native void native_setDodgeBurnDeviceType(long instance, int type);

    private native void native_setEnableCompactBeautyMultiFace(long instance, boolean enable);

    private native void native_replayBGM(long instance);

    private native void native_setBeautyMiniFaceLimitType(long instance, int limitType);

    private native boolean native_loadCopyConfig(long instance);

    private native boolean native_releaseWithCopyConfig(long instance);

    private native void native_changeEachFaceInOrder(long instance);

    private native void native_arUndoAll(long instance);

    private native void native_arUndoOnce(long instance);

    private native void native_musicEnable(long instance);

    private native void native_setImportImageData(long instance, long importImageData);

    private native void native_replayAR(long instance);

    private native void native_musicDisable(long instance);

    private native void native_musicSetVolume(long instance, float audioLevel);

    /**
     * Takes the data holder pointer and the engine params pointer, and returns a cache pointer
     * that pushFaceIdParams fills and passes to native_pushFaceLimitRuleParams.
     */
    private native long native_getEffectParamsCache(long dataHandle, long nativeParams);

    private native boolean native_isInitialized(long instance);
}
