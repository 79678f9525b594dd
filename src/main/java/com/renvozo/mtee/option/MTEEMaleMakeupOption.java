/*
 * Holds makeup switches and per-part strength values as plain public fields, and copies them to or
 * from a native option object addressed by a long handle. load pulls each field from native code
 * through its private getter, and sync pushes each field back through the matching setter, both in
 * declaration order. The Java fields are the shared state: callers edit them between a load and a
 * sync, and native code sees nothing until sync runs. clone gives an independent copy, since every
 * field is a primitive.
 */
package com.renvozo.mtee.option;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * 男士妆容配置属性
 * <p>
 * 包含男士妆容属性基础信息，包括模块开关，强度值等。
 */
public class MTEEMaleMakeupOption implements Cloneable {

    /**
     * 是否跳过妆容处理
     */
    public boolean disableMakeup = false;

    /**
     * 是否开启强度衰减
     */
    public boolean enableAttenuation = false;

    /**
     * 是否只使用自定义部位
     */
    public boolean enableOnlyCustomPart = false;

    /**
     * 整体妆容强度，默认1.0
     */
    public float attMakeup = 1.0f;

    /**
     * 眉毛强度默认1.0
     */
    public float attEyeBrow = 1.0f;

    /**
     * 眼影强度默认1.0
     */
    public float attEyeShadow = 1.0f;

    /**
     * 眼睫毛强度默认1.0
     */
    public float attEyeLash = 1.0f;

    /**
     * 眼睑强度默认1.0
     */
    public float attEyeLid = 1.0f;

    /**
     * 眼线强度默认1.0
     */
    public float attEyeLiner = 1.0f;

    /**
     * 瞳孔强度默认1.0
     */
    public float attEyePupil = 1.0f;

    /**
     * 唇彩强度默认1.0
     */
    public float attLipstick = 1.0f;

    /**
     * 腮红强度默认1.0
     */
    public float attBlusher = 1.0f;

    /**
     * 粉底强度默认1.0
     */
    public float attFoundation = 1.0f;

    /**
     * 修容强度默认1.0
     */
    public float attContour = 1.0f;

    /**
     * 光效强度默认1.0
     */
    public float attLightEffect = 1.0f;
    /**
     * 头发强度默认1.0
     */
    public float attHair = 1.0f;
    /**
     * 眼部补光强度默认1.0
     */
    public float attExtEyeLight = 1.0f;

    /**
     * 痣强度默认1.0
     */
    public float attMole = 1.0f;

    /**
     * 从native进行数据加载
     *
     * @param nativeObject native option对象
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long nativeObject) {
        // Each assignment replaces the Java value with what the native getter returns, so edits
        // made before load are lost; if a getter throws, the fields above it already hold native
        // values and the ones below keep their old ones.
        disableMakeup = native_isDisableMakeup(nativeObject);
        enableAttenuation = native_isEnableAttenuation(nativeObject);
        enableOnlyCustomPart = native_isEnableOnlyCustomPart(nativeObject);
        // Strengths arrive as raw floats with no clamping or range check on the Java side, so a
        // native value such as 2.5f lands in attMakeup unchanged.
        attMakeup = native_getAttMakeup(nativeObject);
        attEyeBrow = native_getAttEyeBrow(nativeObject);
        attEyeShadow = native_getAttEyeShadow(nativeObject);
        attEyeLash = native_getAttEyeLash(nativeObject);
        attEyeLid = native_getAttEyeLid(nativeObject);
        attEyeLiner = native_getAttEyeLiner(nativeObject);
        attEyePupil = native_getAttEyePupil(nativeObject);
        attLipstick = native_getAttLipstick(nativeObject);
        attBlusher = native_getAttBlusher(nativeObject);
        attFoundation = native_getAttFoundation(nativeObject);
        attContour = native_getAttContour(nativeObject);
        attLightEffect = native_getAttLightEffect(nativeObject);
        attHair = native_getAttHair(nativeObject);
        attExtEyeLight = native_getAttExtEyeLight(nativeObject);
        // attMole is the last of the eighteen fields; a field read here but not written in sync,
        // or the reverse, keeps its Java default on one side.
        attMole = native_getAttMole(nativeObject);
    }

    /**
     * 将数据同步到native层
     *
     * @param nativeObject native option对象
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long nativeObject) {
        // Every field is written, not only changed ones, so a fresh instance synced without a
        // prior load sets the three switches to false and all fifteen strengths to 1.0f in native
        // code.
        native_setDisableMakeup(nativeObject, disableMakeup);
        native_setEnableAttenuation(nativeObject, enableAttenuation);
        native_setEnableOnlyCustomPart(nativeObject, enableOnlyCustomPart);
        native_setAttMakeup(nativeObject, attMakeup);
        native_setAttEyeBrow(nativeObject, attEyeBrow);
        native_setAttEyeShadow(nativeObject, attEyeShadow);
        native_setAttEyeLash(nativeObject, attEyeLash);
        native_setAttEyeLid(nativeObject, attEyeLid);
        native_setAttEyeLiner(nativeObject, attEyeLiner);
        native_setAttEyePupil(nativeObject, attEyePupil);
        // Example: after attLipstick = 0.5f this call passes 0.5f, while the other calls resend
        // the unchanged values from the last load.
        native_setAttLipstick(nativeObject, attLipstick);
        native_setAttBlusher(nativeObject, attBlusher);
        native_setAttFoundation(nativeObject, attFoundation);
        native_setAttContour(nativeObject, attContour);
        native_setAttLightEffect(nativeObject, attLightEffect);
        native_setAttHair(nativeObject, attHair);
        native_setAttExtEyeLight(nativeObject, attExtEyeLight);
        native_setAttMole(nativeObject, attMole);
    }

    /**
     * Object.clone copies field by field; since every field is a boolean or float, the copy shares
     * no state and can be edited and synced to another native object without touching this one.
     */
    @NonNull
    @Override
    public MTEEMaleMakeupOption clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so Object.clone does not throw here, and the cast holds
        // because the copy has this runtime class.
        return (MTEEMaleMakeupOption) super.clone();
    }

    /**
     * Natives come in is/set or get/set pairs, one pair per field, each taking the handle first;
     * they are bound through JNI, and calling one before its library is loaded raises
     * UnsatisfiedLinkError.
     */
    private native boolean native_isDisableMakeup(long addr);

    private native void native_setDisableMakeup(long addr, boolean val);

    private native boolean native_isEnableAttenuation(long addr);

    private native void native_setEnableAttenuation(long addr, boolean val);

    private native boolean native_isEnableOnlyCustomPart(long addr);

    private native void native_setEnableOnlyCustomPart(long addr, boolean val);

    private native float native_getAttMakeup(long addr);

    private native void native_setAttMakeup(long addr, float val);

    private native float native_getAttEyeBrow(long addr);

    private native void native_setAttEyeBrow(long addr, float val);

    private native float native_getAttEyeShadow(long addr);

    private native void native_setAttEyeShadow(long addr, float val);

    private native float native_getAttEyeLash(long addr);

    private native void native_setAttEyeLash(long addr, float val);

    private native float native_getAttEyeLid(long addr);

    private native void native_setAttEyeLid(long addr, float val);

    private native float native_getAttEyeLiner(long addr);

    private native void native_setAttEyeLiner(long addr, float val);

    private native float native_getAttEyePupil(long addr);

    private native void native_setAttEyePupil(long addr, float val);

    private native float native_getAttLipstick(long addr);

    private native void native_setAttLipstick(long addr, float val);

    private native float native_getAttBlusher(long addr);

    private native void native_setAttBlusher(long addr, float val);

    private native float native_getAttFoundation(long addr);

    private native void native_setAttFoundation(long addr, float val);

    private native float native_getAttContour(long addr);

    private native void native_setAttContour(long addr, float val);

    private native float native_getAttLightEffect(long addr);

    private native void native_setAttLightEffect(long addr, float val);

    private native float native_getAttHair(long addr);

    private native void native_setAttHair(long addr, float val);

    private native float native_getAttExtEyeLight(long addr);

    private native void native_setAttExtEyeLight(long addr, float val);

    private native float native_getAttMole(long addr);

    /**
     * Adding a setting needs a field, a getter and setter pair here, and one line each in load and
     * sync.
     */
    private native void native_setAttMole(long addr, float val);

}
