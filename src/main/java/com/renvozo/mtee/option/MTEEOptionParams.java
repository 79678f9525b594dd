/*
 * Carries engine-wide switches, every one a boolean defaulting to false, and mirrors them to and
 * from a native option object identified by a long handle. load reads each flag from native code
 * into its public field and sync writes each field back, both in declaration order. The public
 * fields are the only Java-side state, and the native object sees edits only once sync is called.
 * No flag is negated in either direction, so a disable* field holds exactly what its native getter
 * returned. clone returns an independent copy, since no field refers to another object.
 */
package com.renvozo.mtee.option;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * 核心参数设置
 * <p>
 * 包含mtee配置的基础信息，包括各效果开关等。
 */
public class MTEEOptionParams implements Cloneable {

    /**
     * 是否开启配置完备性保护
     */
    public boolean enableConfigCompleteness = false;

    /**
     * 是否开启参数保持
     */
    public boolean enableKeepParams = false;

    /**
     * 是否开启AR复合配置
     */
    public boolean enableComplexConfigAR = false;

    /**
     * 是否允许替换瘦脸配置
     */
    public boolean enableFaceliftReplace = false;

    /**
     * 是否允许替换妆容配置
     */
    public boolean enableMakeupReplace = false;

    /**
     * 是否允许替换瘦身配置
     */
    public boolean enableBodyliftReplace = false;

    /**
     * 人脸出现时是否重置特效
     */
    public boolean enableResetEffectWithFaceAppears = false;

    /**
     * 人脸消失时是否重置特效
     */
    public boolean enableResetEffectWithFaceDisappears = false;

    /**
     * 开始录制时是否重置特效
     */
    public boolean enableResetEffectWithStartRecord = false;

    /**
     * 开始录制时是否重置背景音乐
     */
    public boolean enableResetBgmWithStartRecord = false;

    /**
     * 是否按人脸ID设置妆容透明度
     */
    public boolean enableMakeupAlphaForFaceId = false;

    /**
     * 是否开启滤镜嘴部遮罩
     */
    public boolean enableFilterMouthMask = false;

    /**
     * 是否开启Meimoji
     */
    public boolean enableMeimoji = false;

    /**
     * 是否开启背景修复
     */
    public boolean enableBackgroundRepair = false;

    /**
     * 是否开启瘦脸修复
     */
    public boolean enableFaceliftRepair = false;

    /**
     * 是否在AR特效之后渲染滤镜
     */
    public boolean enableFilterAfterAR = false;

    /**
     * 是否只对自定义部位应用透明度
     */
    public boolean enableOnlyCustomPartAlpha = false;

    /**
     * 是否强制使用默认值
     */
    public boolean enableForceUseDefaultValue = false;

    /**
     * 是否关闭组合部位透明度
     */
    public boolean disableComplexPartAlpha = false;

    /**
     * 是否关闭美颜效果
     */
    public boolean disableBeautyEffect = false;

    /**
     * 是否关闭滤镜效果
     */
    public boolean disableFilterEffect = false;

    /**
     * 是否关闭AR效果
     */
    public boolean disableAREffect = false;

    /**
     * 是否跳过瘦身处理
     */
    public boolean disableBodylift = false;

    /**
     * 是否启用美体和瘦身互斥
     */
    public boolean enableMutexBodyAndBodylift = false;

    /**
     * 是否强制妆容在瘦脸之前处理
     */
    public boolean enableForceMakeupBeforeFacelift = false;

    /**
     * 是否开启 头身比渐变版
     */
    public boolean enableHeadScaleGradualChange = false;

    /**
     * 是否开启 内存检查开关
     */
    public boolean enableMemoryDetect = false;

    /**
     * 是否开启 头身比自适应
     */
    public boolean enableHeadScaleAdaptive = false;
    /**
     * 是否强制使用皮肤遮罩
     */
    public boolean enableForceSkinMask = false;
    /**
     * 是否强制dl3d使用3DFA
     */
    public boolean enableDl3DForce3DFA = false;
    /**
     * 是否开启调试绘制
     */
    public boolean enableDebugDraw = false;

    /**
     * 从native进行数据加载
     *
     * @param nativeObject native option对象
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long nativeObject) {
        // Thirty-one flags are read one by one; a value set on the Java side before load is
        // replaced, and an exception from a getter leaves earlier fields updated and later ones
        // unchanged.
        enableConfigCompleteness = native_isEnableConfigCompleteness(nativeObject);
        enableKeepParams = native_isEnableKeepParams(nativeObject);
        enableComplexConfigAR = native_isEnableComplexConfigAR(nativeObject);
        enableFaceliftReplace = native_isEnableFaceliftReplace(nativeObject);
        enableMakeupReplace = native_isEnableMakeupReplace(nativeObject);
        enableBodyliftReplace = native_isEnableBodyliftReplace(nativeObject);
        // The reset-effect flags and the background-music flag below are only copied; this class
        // does not react to faces or recording, it stores what native code reports.
        enableResetEffectWithFaceAppears = native_isEnableResetEffectWithFaceAppears(nativeObject);
        enableResetEffectWithFaceDisappears = native_isEnableResetEffectWithFaceDisappears(nativeObject);
        enableResetEffectWithStartRecord = native_isEnableResetEffectWithStartRecord(nativeObject);
        enableResetBgmWithStartRecord = native_isEnableResetBgmWithStartRecord(nativeObject);
        enableMakeupAlphaForFaceId = native_isEnableMakeupAlphaForFaceId(nativeObject);
        enableFilterMouthMask = native_isEnableFilterMouthMask(nativeObject);
        // Every getter shares the boolean(long) signature, so a line that calls the wrong getter
        // still compiles and silently loads one flag into another field.
        enableMeimoji = native_isEnableMeimoji(nativeObject);
        enableBackgroundRepair = native_isEnableBackgroundRepair(nativeObject);
        enableFaceliftRepair = native_isEnableFaceliftRepair(nativeObject);
        enableFilterAfterAR = native_isEnableFilterAfterAR(nativeObject);
        enableOnlyCustomPartAlpha = native_isEnableOnlyCustomPartAlpha(nativeObject);
        enableForceUseDefaultValue = native_isEnableForceUseDefaultValue(nativeObject);
        // The disable* group starts here and is read without negation, so disableComplexPartAlpha
        // is true exactly when its native getter returns true.
        disableComplexPartAlpha = native_isDisableComplexPartAlpha(nativeObject);
        disableBeautyEffect = native_isDisableBeautyEffect(nativeObject);
        disableFilterEffect = native_isDisableFilterEffect(nativeObject);
        disableAREffect = native_isDisableAREffect(nativeObject);
        disableBodylift = native_isDisableBodylift(nativeObject);
        enableMutexBodyAndBodylift = native_isEnableMutexBodyAndBodylift(nativeObject);
        enableForceMakeupBeforeFacelift = native_isEnableForceMakeupBeforeFacelift(nativeObject);
        enableHeadScaleGradualChange = native_isEnableHeadScaleGradualChange(nativeObject);
        enableMemoryDetect = native_isEnableMemoryDetect(nativeObject);
        enableHeadScaleAdaptive = native_isEnableHeadScaleAdaptive(nativeObject);
        enableForceSkinMask = native_isEnableForceSkinMask(nativeObject);
        enableDl3DForce3DFA = native_isEnableDl3DForce3DFA(nativeObject);
        // Last read; this list must stay in step with sync, since a flag missing from one side
        // keeps its Java default there.
        enableDebugDraw = native_isEnableDebugDraw(nativeObject);
    }

    /**
     * 将数据同步到native层
     *
     * @param nativeObject native option对象
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long nativeObject) {
        // All thirty-one flags are written on each call, not just changed ones, so calling sync on
        // a new instance without a prior load sets every native flag to false.
        native_setEnableConfigCompleteness(nativeObject, enableConfigCompleteness);
        native_setEnableKeepParams(nativeObject, enableKeepParams);
        native_setEnableComplexConfigAR(nativeObject, enableComplexConfigAR);
        native_setEnableFaceliftReplace(nativeObject, enableFaceliftReplace);
        native_setEnableMakeupReplace(nativeObject, enableMakeupReplace);
        native_setEnableBodyliftReplace(nativeObject, enableBodyliftReplace);
        // Example: after a load, setting enableResetEffectWithFaceAppears = true and calling sync
        // changes that one native flag, while the other thirty calls write back the values load
        // read.
        native_setEnableResetEffectWithFaceAppears(nativeObject, enableResetEffectWithFaceAppears);
        native_setEnableResetEffectWithFaceDisappears(nativeObject, enableResetEffectWithFaceDisappears);
        native_setEnableResetEffectWithStartRecord(nativeObject, enableResetEffectWithStartRecord);
        native_setEnableResetBgmWithStartRecord(nativeObject, enableResetBgmWithStartRecord);
        native_setEnableMakeupAlphaForFaceId(nativeObject, enableMakeupAlphaForFaceId);
        native_setEnableFilterMouthMask(nativeObject, enableFilterMouthMask);
        native_setEnableMeimoji(nativeObject, enableMeimoji);
        native_setEnableBackgroundRepair(nativeObject, enableBackgroundRepair);
        native_setEnableFaceliftRepair(nativeObject, enableFaceliftRepair);
        native_setEnableFilterAfterAR(nativeObject, enableFilterAfterAR);
        native_setEnableOnlyCustomPartAlpha(nativeObject, enableOnlyCustomPartAlpha);
        native_setEnableForceUseDefaultValue(nativeObject, enableForceUseDefaultValue);
        // disable* values are passed as stored, so setting disableAREffect = true sends true to
        // native_setDisableAREffect rather than false to some enable setter.
        native_setDisableComplexPartAlpha(nativeObject, disableComplexPartAlpha);
        native_setDisableBeautyEffect(nativeObject, disableBeautyEffect);
        native_setDisableFilterEffect(nativeObject, disableFilterEffect);
        native_setDisableAREffect(nativeObject, disableAREffect);
        native_setDisableBodylift(nativeObject, disableBodylift);
        // Related flags such as enableMutexBodyAndBodylift and disableBodylift are sent
        // independently; this class applies no rule between them and accepts any combination.
        native_setEnableMutexBodyAndBodylift(nativeObject, enableMutexBodyAndBodylift);
        native_setEnableForceMakeupBeforeFacelift(nativeObject, enableForceMakeupBeforeFacelift);
        native_setEnableHeadScaleGradualChange(nativeObject, enableHeadScaleGradualChange);
        native_setEnableMemoryDetect(nativeObject, enableMemoryDetect);
        native_setEnableHeadScaleAdaptive(nativeObject, enableHeadScaleAdaptive);
        native_setEnableForceSkinMask(nativeObject, enableForceSkinMask);
        native_setEnableDl3DForce3DFA(nativeObject, enableDl3DForce3DFA);
        // Last write; the order here matches load and the field declarations, which keeps a
        // missing or swapped line easy to spot.
        native_setEnableDebugDraw(nativeObject, enableDebugDraw);
    }

    /**
     * Object.clone copies the thirty-one booleans field by field, so the clone and this object can
     * be changed and synced separately.
     */
    @NonNull
    @Override
    public MTEEOptionParams clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so Object.clone does not throw here, and the cast holds
        // because the copy has this runtime class.
        return (MTEEOptionParams) super.clone();
    }

    /**
     * Each native takes the handle as addr first; is* results are stored into fields by load and
     * set* receive field values from sync, one pair per flag, bound through JNI.
     */
    private native boolean native_isEnableConfigCompleteness(long addr);

    /**
     * Setters return void, so sync cannot learn whether native code kept a value; calling load
     * afterwards is the only way to read back what it holds.
     */
    private native void native_setEnableConfigCompleteness(long addr, boolean val);

    private native boolean native_isEnableKeepParams(long addr);

    private native void native_setEnableKeepParams(long addr, boolean val);

    private native boolean native_isEnableComplexConfigAR(long addr);

    private native void native_setEnableComplexConfigAR(long addr, boolean val);

    private native boolean native_isEnableFaceliftReplace(long addr);

    private native void native_setEnableFaceliftReplace(long addr, boolean val);

    private native boolean native_isEnableMakeupReplace(long addr);

    private native void native_setEnableMakeupReplace(long addr, boolean val);

    private native boolean native_isEnableBodyliftReplace(long addr);

    private native void native_setEnableBodyliftReplace(long addr, boolean val);

    private native boolean native_isEnableResetEffectWithFaceAppears(long addr);

    private native void native_setEnableResetEffectWithFaceAppears(long addr, boolean val);

    private native boolean native_isEnableResetEffectWithFaceDisappears(long addr);

    private native void native_setEnableResetEffectWithFaceDisappears(long addr, boolean val);

    private native boolean native_isEnableResetEffectWithStartRecord(long addr);

    private native void native_setEnableResetEffectWithStartRecord(long addr, boolean val);

    private native boolean native_isEnableResetBgmWithStartRecord(long addr);

    private native void native_setEnableResetBgmWithStartRecord(long addr, boolean val);

    private native boolean native_isEnableMakeupAlphaForFaceId(long addr);

    private native void native_setEnableMakeupAlphaForFaceId(long addr, boolean val);

    private native boolean native_isEnableFilterMouthMask(long addr);

    private native void native_setEnableFilterMouthMask(long addr, boolean val);

    private native boolean native_isEnableMeimoji(long addr);

    private native void native_setEnableMeimoji(long addr, boolean val);

    private native boolean native_isEnableBackgroundRepair(long addr);

    private native void native_setEnableBackgroundRepair(long addr, boolean val);

    private native boolean native_isEnableFaceliftRepair(long addr);

    private native void native_setEnableFaceliftRepair(long addr, boolean val);

    private native boolean native_isEnableFilterAfterAR(long addr);

    private native void native_setEnableFilterAfterAR(long addr, boolean val);

    private native boolean native_isEnableOnlyCustomPartAlpha(long addr);

    private native void native_setEnableOnlyCustomPartAlpha(long addr, boolean val);

    private native boolean native_isEnableForceUseDefaultValue(long addr);

    private native void native_setEnableForceUseDefaultValue(long addr, boolean val);

    /**
     * Getters from here use isDisable names to match the disable* fields, but their signature and
     * use are the same as the isEnable getters.
     */
    private native boolean native_isDisableComplexPartAlpha(long addr);

    private native void native_setDisableComplexPartAlpha(long addr, boolean val);

    private native boolean native_isDisableBeautyEffect(long addr);

    private native void native_setDisableBeautyEffect(long addr, boolean val);

    private native boolean native_isDisableFilterEffect(long addr);

    private native void native_setDisableFilterEffect(long addr, boolean val);

    private native boolean native_isDisableAREffect(long addr);

    private native void native_setDisableAREffect(long addr, boolean val);

    private native boolean native_isDisableBodylift(long addr);

    private native void native_setDisableBodylift(long addr, boolean val);

    private native boolean native_isEnableMutexBodyAndBodylift(long addr);

    private native void native_setEnableMutexBodyAndBodylift(long addr, boolean val);

    private native boolean native_isEnableForceMakeupBeforeFacelift(long addr);

    private native void native_setEnableForceMakeupBeforeFacelift(long addr, boolean val);

    private native boolean native_isEnableHeadScaleGradualChange(long addr);

    private native void native_setEnableHeadScaleGradualChange(long addr, boolean val);

    private native boolean native_isEnableMemoryDetect(long addr);

    private native void native_setEnableMemoryDetect(long addr, boolean val);

    private native boolean native_isEnableHeadScaleAdaptive(long addr);

    private native void native_setEnableHeadScaleAdaptive(long addr, boolean val);

    private native boolean native_isEnableForceSkinMask(long addr);

    private native void native_setEnableForceSkinMask(long addr, boolean val);

    private native boolean native_isEnableDl3DForce3DFA(long addr);

    private native void native_setEnableDl3DForce3DFA(long addr, boolean val);

    /**
     * The debug-draw pair closes the list; a new flag needs a field, a pair like this one, and one
     * line each in load and sync.
     */
    private native boolean native_isEnableDebugDraw(long addr);

    private native void native_setEnableDebugDraw(long addr, boolean val);
}
