/*
 * Settings object filled in through setters before a hub is built; each subclass's create supplies
 * the protocol instance. BaseHub takes its task queue from the render EGL context stored here.
 * Getters return the stored values as they are, with no defaults beyond the field initialisers.
 */
package app.sdk.camera.kit.core.effect.engine.hub;

import android.content.Context;

import androidx.annotation.NonNull;

import app.input.source.SourceAttribute;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import app.sdk.camera.kit.core.effect.engine.init.RenderInitializer;
import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;

import java.util.Map;

/**
 * Protocol is the HubProtocol type that create returns.
 */
public abstract class HubConfig<Protocol extends HubProtocol> {
    /**
     * 是否为主 Hub
     */
    private boolean mIsPrimaryHub;

    /**
     * 是否启用控制器队列（默认不启用）
     */
    private boolean mIsControllerQueueOptType = false;


    private String mHubTag;

    /**
     * 与 hubTag 组合使用的 Hub 类型
     */
    private int mHubType;

    /**
     * 加载素材的模式
     */
    private int mLoadMaterialMode = 0;

    /**
     * 帧管理分辨率类型
     */
    private Integer mFrameResolutionRatioType;

    /**
     * 渲染模式
     */
    private int mEERenderMode;

    /**
     * Always an application context, because setContext stores context.getApplicationContext() and
     * not the caller's context itself; a null context throws there.
     */
    private Context mAppCtx;

    /**
     * 渲染初始化器
     */
    private RenderInitializer mRenderInitializer;

    /**
     * Both feature flags default to false until their setters run.
     */
    private boolean mIsSupportArCore;
    private boolean mIsSupportGyroscopeSensor;

    /**
     * 渲染 EGL 上下文
     */
    private MaterialTaskQueue mMTRenderEglContext;

    /**
     * Maps a class to its SourceAttribute; the map is stored as given.
     */
    private Map<Class<?>, SourceAttribute> controllerMap;
    /**
     * Returned by getSharedEERenderInfo; it stays null until setSharedEERenderInfo runs.
     */
    private MaterialEnvironment sharedEERenderInfo;

    /**
     * Leaves every field at its initialiser: load-material mode 0, controller queue off, frame
     * resolution ratio type null.
     */
    public HubConfig() {
    }

    public Context getContext() {
        return mAppCtx;
    }

    public Map<Class<?>, SourceAttribute> getControllerMap() {
        return controllerMap;
    }

    /**
     * Returns null when no ratio type has been set.
     */
    public Integer getFrameResolutionRatioType() {
        return mFrameResolutionRatioType;
    }

    public String getHubTag() {
        return mHubTag;
    }

    public int getHubType() {
        return mHubType;
    }

    public int getLoadMaterialMode() {
        return mLoadMaterialMode;
    }

    public MaterialTaskQueue getRenderEglContext() {
        return mMTRenderEglContext;
    }

    public RenderInitializer getRenderInitializer() {
        return mRenderInitializer;
    }

    public int getRenderMode() {
        return mEERenderMode;
    }

    @NonNull
    public MaterialEnvironment getSharedEERenderInfo() {
        return sharedEERenderInfo;
    }

    public boolean isControllerQueueOptType() {
        return mIsControllerQueueOptType;
    }

    public boolean isSupportArCore() {
        return mIsSupportArCore;
    }

    public boolean isSupportGyroscopeSensor() {
        return mIsSupportGyroscopeSensor;
    }

    /**
     * Each subclass builds its own Protocol instance here.
     */
    public abstract Protocol create();

    public void setContext(Context context) {
        mAppCtx = context.getApplicationContext();
    }

    public void setControllerMap(Map<Class<?>, SourceAttribute> controllerMap) {
        this.controllerMap = controllerMap;
    }

    public void setControllerQueueOptType(boolean controllerQueueOptType) {
        mIsControllerQueueOptType = controllerQueueOptType;
    }

    /**
     * Accepts null, which getFrameResolutionRatioType then returns.
     */
    public void setFrameResolutionRatioType(Integer frameResolutionRatioType) {
        mFrameResolutionRatioType = frameResolutionRatioType;
    }

    public void setHubTag(String hubTag) {
        mHubTag = hubTag;
    }

    public void setHubType(int hubType) {
        mHubType = hubType;
    }

    public void setIsSupportArCore(boolean supportArCore) {
        mIsSupportArCore = supportArCore;
    }

    public void setIsSupportGyroscopeSensor(boolean supportGyroscopeSensor) {
        mIsSupportGyroscopeSensor = supportGyroscopeSensor;
    }

    public void setLoadMaterialMode(int loadMaterialMode) {
        mLoadMaterialMode = loadMaterialMode;
    }

    /**
     * Stores the queue without checks; BaseHub uses it directly as taskQueue, so pass a non-null
     * queue before the hub is built.
     */
    public void setRenderEglContext(MaterialTaskQueue EERenderEglContext) {
        this.mMTRenderEglContext = EERenderEglContext;
    }

    public void setRenderInitializer(RenderInitializer renderInitializer) {
        mRenderInitializer = renderInitializer;
    }

    public void setRenderMode(int renderMode) {
        mEERenderMode = renderMode;
    }


    public void setSharedEERenderInfo(MaterialEnvironment sharedGLES2RenderInfo) {
        this.sharedEERenderInfo = sharedGLES2RenderInfo;
    }
}
