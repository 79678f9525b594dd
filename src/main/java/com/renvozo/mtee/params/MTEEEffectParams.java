/*
 * Groups every effect parameter set under one object and binds them all to a native parameter
 * structure identified by a long handle. setNativeInstance asks native code for each group's
 * sub-handle inside the parent handle and passes it to that group. load and sync rebind only when
 * they are given a different handle, then forward the call to every group in declaration order.
 * copyFrom overwrites the existing group objects and the stored handle from another instance,
 * while clone builds new group objects through the private copy constructor and keeps the same
 * handle.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Each group appears in the field list, both constructors, copyFrom, load, setNativeInstance, sync
 * and the native getter list, and these must stay aligned. A group left out of setNativeInstance
 * would never receive a sub-handle from this class, while its load and sync would still run.
 */
public class MTEEEffectParams implements Cloneable {

    /**
     * Group fields are final and non-null, so copyFrom copies values into these objects rather
     * than swapping them. References handed out earlier stay valid for the life of this object.
     */
    @NonNull
    public final MTEEBeautyParams beautyParams;
    @NonNull
    public final MTEEFilterParams filterParams;
    @NonNull
    public final MTEEMakeupParams makeupParams;
    @NonNull
    public final MTEEFaceliftParams faceliftParams;
    @NonNull
    public final MTEEHeadFaceliftParams headFaceliftParams;
    @NonNull
    public final MTEEHeadParams headParams;
    @NonNull
    public final MTEEShoulderParams shoulderParams;
    @NonNull
    public final MTEELongLegParams longLegParams;
    @NonNull
    public final MTEEFacelift3DParams facelift3DParams;
    @NonNull
    public final MTEEBodyliftParams bodyliftParams;
    @NonNull
    public final MTEEEyeBrowParams eyeBrowParams;
    @NonNull
    public final MTEEEyeShadowParams eyeShadowParams;
    @NonNull
    public final MTEEEyeLashParams eyeLashParams;
    @NonNull
    public final MTEEEyeLidParams eyeLidParams;
    @NonNull
    public final MTEEEyeLinerParams eyeLinerParams;
    @NonNull
    public final MTEEEyePupilParams eyePupilParams;
    @NonNull
    public final MTEELipstickParams lipstickParams;
    @NonNull
    public final MTEEBlusherParams blusherParams;
    @NonNull
    public final MTEEFoundationParams foundationParams;
    @NonNull
    public final MTEEContourParams contourParams;
    @NonNull
    public final MTEELightEffectParams lightEffectParams;
    @NonNull
    public final MTEEHairParams hairParams;
    @NonNull
    public final MTEEAegyoSalParams aegyoSalParams;
    @NonNull
    public final MTEERenzhongParams renzhongParams;
    @NonNull
    public final MTEEExtMeimojiParams extMeimojiParams;
    @NonNull
    public final MTEEExtFrAnimParams extFrAnimParams;
    @NonNull
    public final MTEEExt3DLightParams ext3DLightParam;
    @NonNull
    public final MTEEExtEyeLightParams extEyeLightParam;
    @NonNull
    public final MTEEExt3DHighLightParams ext3DHighLightParam;
    @NonNull
    public final MTEEExtDimpleParams extDimpleParam;
    @NonNull
    public final MTEEDuDuLipParams duDuLipParams;
    @NonNull
    public final MTEEMoleParams moleParam;
    @NonNull
    public final MTEEReshapeBeautyParams reshapeBeautyParams;
    @NonNull
    public final MTEETableParams ccdTableParams;
    @NonNull
    public final MTEEColorAdjustParams colorAdjustParams;

    /**
     * Handle of the native parameter structure this object is bound to. It is 0 until
     * setNativeInstance runs, or until copyFrom or the copy constructor takes another object's
     * value. load and sync compare against it to decide whether to rebind.
     */
    private long nativeInstance;

    /**
     * Each group is built with its no-argument constructor. This object makes no native call here
     * and passes no handle to the groups until load, sync or setNativeInstance runs.
     */
    public MTEEEffectParams() {
        beautyParams = new MTEEBeautyParams();
        filterParams = new MTEEFilterParams();
        makeupParams = new MTEEMakeupParams();
        faceliftParams = new MTEEFaceliftParams();
        headFaceliftParams = new MTEEHeadFaceliftParams();
        headParams = new MTEEHeadParams();
        shoulderParams = new MTEEShoulderParams();
        longLegParams = new MTEELongLegParams();
        facelift3DParams = new MTEEFacelift3DParams();
        bodyliftParams = new MTEEBodyliftParams();
        eyeBrowParams = new MTEEEyeBrowParams();
        eyeShadowParams = new MTEEEyeShadowParams();
        eyeLashParams = new MTEEEyeLashParams();
        eyeLidParams = new MTEEEyeLidParams();
        eyeLinerParams = new MTEEEyeLinerParams();
        eyePupilParams = new MTEEEyePupilParams();
        lipstickParams = new MTEELipstickParams();
        blusherParams = new MTEEBlusherParams();
        foundationParams = new MTEEFoundationParams();
        contourParams = new MTEEContourParams();
        lightEffectParams = new MTEELightEffectParams();
        hairParams = new MTEEHairParams();
        aegyoSalParams = new MTEEAegyoSalParams();
        renzhongParams = new MTEERenzhongParams();
        extMeimojiParams = new MTEEExtMeimojiParams();
        extFrAnimParams = new MTEEExtFrAnimParams();
        ext3DLightParam = new MTEEExt3DLightParams();
        extEyeLightParam = new MTEEExtEyeLightParams();
        ext3DHighLightParam = new MTEEExt3DHighLightParams();
        extDimpleParam = new MTEEExtDimpleParams();
        duDuLipParams = new MTEEDuDuLipParams();
        moleParam = new MTEEMoleParams();
        reshapeBeautyParams = new MTEEReshapeBeautyParams();
        ccdTableParams = new MTEETableParams();
        colorAdjustParams = new MTEEColorAdjustParams();
    }

    /**
     * Only the handle field is copied here, without calling setNativeInstance. After copyFrom, a
     * load or sync with that same handle skips rebinding and relies on what each group's own
     * copyFrom left in place. Example: with the source bound to handle H, target.copyFrom(source)
     * followed by target.load(H) goes straight to the group loads.
     */
    public void copyFrom(@NonNull MTEEEffectParams params) {
        nativeInstance = params.nativeInstance;
        // Each group copies from the matching group of the source; the group objects here stay the
        // ones this object's constructor created.
        beautyParams.copyFrom(params.beautyParams);
        filterParams.copyFrom(params.filterParams);
        makeupParams.copyFrom(params.makeupParams);
        faceliftParams.copyFrom(params.faceliftParams);
        headFaceliftParams.copyFrom(params.headFaceliftParams);
        headParams.copyFrom(params.headParams);
        shoulderParams.copyFrom(params.shoulderParams);
        longLegParams.copyFrom(params.longLegParams);
        facelift3DParams.copyFrom(params.facelift3DParams);
        bodyliftParams.copyFrom(params.bodyliftParams);
        eyeBrowParams.copyFrom(params.eyeBrowParams);
        eyeShadowParams.copyFrom(params.eyeShadowParams);
        eyeLashParams.copyFrom(params.eyeLashParams);
        eyeLidParams.copyFrom(params.eyeLidParams);
        eyeLinerParams.copyFrom(params.eyeLinerParams);
        eyePupilParams.copyFrom(params.eyePupilParams);
        lipstickParams.copyFrom(params.lipstickParams);
        blusherParams.copyFrom(params.blusherParams);
        foundationParams.copyFrom(params.foundationParams);
        contourParams.copyFrom(params.contourParams);
        lightEffectParams.copyFrom(params.lightEffectParams);
        hairParams.copyFrom(params.hairParams);
        aegyoSalParams.copyFrom(params.aegyoSalParams);
        renzhongParams.copyFrom(params.renzhongParams);
        extMeimojiParams.copyFrom(params.extMeimojiParams);
        extFrAnimParams.copyFrom(params.extFrAnimParams);
        ext3DLightParam.copyFrom(params.ext3DLightParam);
        extEyeLightParam.copyFrom(params.extEyeLightParam);
        ext3DHighLightParam.copyFrom(params.ext3DHighLightParam);
        extDimpleParam.copyFrom(params.extDimpleParam);
        duDuLipParams.copyFrom(params.duDuLipParams);
        moleParam.copyFrom(params.moleParam);
        reshapeBeautyParams.copyFrom(params.reshapeBeautyParams);
        ccdTableParams.copyFrom(params.ccdTableParams);
        colorAdjustParams.copyFrom(params.colorAdjustParams);
    }

    /**
     * Rebinds when the handle differs from the stored one, then calls load on every group in
     * declaration order; restricted to use inside the library.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long instance) {
        // Skipping the rebind on an equal handle saves one native getter call per group on each
        // load. For example, load(H) binds all groups, a second load(H) only loads, and load(K)
        // first rebinds every group to K's sub-handles.
        if (instance != nativeInstance) {
            setNativeInstance(instance);
        }
        // Sub-handles are in place before these calls whenever the handle has just changed,
        // because the rebind above completes first.
        beautyParams.load();
        filterParams.load();
        makeupParams.load();
        faceliftParams.load();
        headFaceliftParams.load();
        headParams.load();
        shoulderParams.load();
        longLegParams.load();
        facelift3DParams.load();
        bodyliftParams.load();
        eyeBrowParams.load();
        eyeShadowParams.load();
        eyeLashParams.load();
        eyeLidParams.load();
        eyeLinerParams.load();
        eyePupilParams.load();
        lipstickParams.load();
        blusherParams.load();
        foundationParams.load();
        contourParams.load();
        lightEffectParams.load();
        hairParams.load();
        aegyoSalParams.load();
        renzhongParams.load();
        extMeimojiParams.load();
        extFrAnimParams.load();
        ext3DLightParam.load();
        extEyeLightParam.load();
        ext3DHighLightParam.load();
        extDimpleParam.load();
        duDuLipParams.load();
        moleParam.load();
        reshapeBeautyParams.load();
        ccdTableParams.load();
        colorAdjustParams.load();
    }

    /**
     * Stores the parent handle, then asks native code for each group's sub-handle inside that
     * parent and gives it to the group. Every getter receives only the parent handle, so no
     * group's binding depends on another group's result.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setNativeInstance(long instance) {
        nativeInstance = instance;
        // With parent handle H, beautyParams receives native_getBeautyParams(H) rather than H
        // itself; the same pattern repeats for every group below.
        beautyParams.setNativeInstance(native_getBeautyParams(instance));
        filterParams.setNativeInstance(native_getFilterParams(instance));
        makeupParams.setNativeInstance(native_getMakeupParams(instance));
        faceliftParams.setNativeInstance(native_getFaceliftParams(instance));
        headFaceliftParams.setNativeInstance(native_getHeadFaceliftParams(instance));
        headParams.setNativeInstance(native_getHeadParams(instance));
        shoulderParams.setNativeInstance(native_getShoulderParams(instance));
        longLegParams.setNativeInstance(native_getLongLegParams(instance));
        facelift3DParams.setNativeInstance(native_getFacelift3DParams(instance));
        bodyliftParams.setNativeInstance(native_getBodyliftParams(instance));
        eyeBrowParams.setNativeInstance(native_getEyeBrowParams(instance));
        eyeShadowParams.setNativeInstance(native_getEyeShadowParams(instance));
        eyeLashParams.setNativeInstance(native_getEyeLashParams(instance));
        eyeLidParams.setNativeInstance(native_getEyeLidParams(instance));
        eyeLinerParams.setNativeInstance(native_getEyeLinerParams(instance));
        eyePupilParams.setNativeInstance(native_getEyePupilParams(instance));
        lipstickParams.setNativeInstance(native_getLipstickParams(instance));
        blusherParams.setNativeInstance(native_getBlusherParams(instance));
        foundationParams.setNativeInstance(native_getFoundationParams(instance));
        contourParams.setNativeInstance(native_getContourParams(instance));
        lightEffectParams.setNativeInstance(native_getLightEffectParams(instance));
        hairParams.setNativeInstance(native_getHairParams(instance));
        aegyoSalParams.setNativeInstance(native_getAegyoSalParams(instance));
        renzhongParams.setNativeInstance(native_getRenzhongParams(instance));
        extMeimojiParams.setNativeInstance(native_getExtMeimojiParams(instance));
        extFrAnimParams.setNativeInstance(native_getExtFrAnimParams(instance));
        ext3DLightParam.setNativeInstance(native_getExt3DLightParam(instance));
        extEyeLightParam.setNativeInstance(native_getExtEyeLightParam(instance));
        ext3DHighLightParam.setNativeInstance(native_getExt3DHighLightParam(instance));
        extDimpleParam.setNativeInstance(native_getExtDimpleParam(instance));
        duDuLipParams.setNativeInstance(native_getDuDuLipParams(instance));
        moleParam.setNativeInstance(native_getMoleParam(instance));
        reshapeBeautyParams.setNativeInstance(native_getReshapeBeautyParams(instance));
        ccdTableParams.setNativeInstance(native_getCcdTableParams(instance));
        colorAdjustParams.setNativeInstance(native_getColorAdjustParams(instance));
    }

    /**
     * Uses the same rebind check as load, then forwards sync instead of load to every group in
     * declaration order. What each group's sync exchanges with native code is decided by the group
     * classes.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long instance) {
        // An equal handle skips the per-group native getter calls. A new handle rebinds all groups
        // before any of them syncs, so no group syncs against the previous structure.
        if (instance != nativeInstance) {
            setNativeInstance(instance);
        }
        beautyParams.sync();
        filterParams.sync();
        makeupParams.sync();
        faceliftParams.sync();
        headFaceliftParams.sync();
        headParams.sync();
        shoulderParams.sync();
        longLegParams.sync();
        facelift3DParams.sync();
        bodyliftParams.sync();
        eyeBrowParams.sync();
        eyeShadowParams.sync();
        eyeLashParams.sync();
        eyeLidParams.sync();
        eyeLinerParams.sync();
        eyePupilParams.sync();
        lipstickParams.sync();
        blusherParams.sync();
        foundationParams.sync();
        contourParams.sync();
        lightEffectParams.sync();
        hairParams.sync();
        aegyoSalParams.sync();
        renzhongParams.sync();
        extMeimojiParams.sync();
        extFrAnimParams.sync();
        ext3DLightParam.sync();
        extEyeLightParam.sync();
        ext3DHighLightParam.sync();
        extDimpleParam.sync();
        duDuLipParams.sync();
        moleParam.sync();
        reshapeBeautyParams.sync();
        ccdTableParams.sync();
        colorAdjustParams.sync();
    }

    /**
     * Uses the private copy constructor instead of super.clone(), so the final group fields point
     * to newly built objects rather than to the source's. No CloneNotSupportedException path is
     * needed.
     */
    @NonNull
    @Override
    public MTEEEffectParams clone() {
        return new MTEEEffectParams(this);
    }

    /**
     * Copies the handle value and builds each group with its copy constructor. The clone and the
     * source then share the same native handle, so a load or sync on either with that handle skips
     * rebinding.
     */
    private MTEEEffectParams(@NonNull MTEEEffectParams params) {
        nativeInstance = params.nativeInstance;
        beautyParams = new MTEEBeautyParams(params.beautyParams);
        filterParams = new MTEEFilterParams(params.filterParams);
        makeupParams = new MTEEMakeupParams(params.makeupParams);
        faceliftParams = new MTEEFaceliftParams(params.faceliftParams);
        headFaceliftParams = new MTEEHeadFaceliftParams(params.headFaceliftParams);
        headParams = new MTEEHeadParams(params.headParams);
        shoulderParams = new MTEEShoulderParams(params.shoulderParams);
        longLegParams = new MTEELongLegParams(params.longLegParams);
        facelift3DParams = new MTEEFacelift3DParams(params.facelift3DParams);
        bodyliftParams = new MTEEBodyliftParams(params.bodyliftParams);
        eyeBrowParams = new MTEEEyeBrowParams(params.eyeBrowParams);
        eyeShadowParams = new MTEEEyeShadowParams(params.eyeShadowParams);
        eyeLashParams = new MTEEEyeLashParams(params.eyeLashParams);
        eyeLidParams = new MTEEEyeLidParams(params.eyeLidParams);
        eyeLinerParams = new MTEEEyeLinerParams(params.eyeLinerParams);
        eyePupilParams = new MTEEEyePupilParams(params.eyePupilParams);
        lipstickParams = new MTEELipstickParams(params.lipstickParams);
        blusherParams = new MTEEBlusherParams(params.blusherParams);
        foundationParams = new MTEEFoundationParams(params.foundationParams);
        contourParams = new MTEEContourParams(params.contourParams);
        lightEffectParams = new MTEELightEffectParams(params.lightEffectParams);
        hairParams = new MTEEHairParams(params.hairParams);
        aegyoSalParams = new MTEEAegyoSalParams(params.aegyoSalParams);
        renzhongParams = new MTEERenzhongParams(params.renzhongParams);
        extMeimojiParams = new MTEEExtMeimojiParams(params.extMeimojiParams);
        extFrAnimParams = new MTEEExtFrAnimParams(params.extFrAnimParams);
        ext3DLightParam = new MTEEExt3DLightParams(params.ext3DLightParam);
        extEyeLightParam = new MTEEExtEyeLightParams(params.extEyeLightParam);
        ext3DHighLightParam = new MTEEExt3DHighLightParams(params.ext3DHighLightParam);
        extDimpleParam = new MTEEExtDimpleParams(params.extDimpleParam);
        duDuLipParams = new MTEEDuDuLipParams(params.duDuLipParams);
        moleParam = new MTEEMoleParams(params.moleParam);
        reshapeBeautyParams = new MTEEReshapeBeautyParams(params.reshapeBeautyParams);
        ccdTableParams = new MTEETableParams(params.ccdTableParams);
        colorAdjustParams = new MTEEColorAdjustParams(params.colorAdjustParams);
    }

    /**
     * Each native getter takes the parent handle as cptr and returns the handle of one group
     * inside it; setNativeInstance is their only caller in this class.
     */
    private native long native_getBeautyParams(long cptr);

    private native long native_getFilterParams(long cptr);

    private native long native_getMakeupParams(long cptr);

    private native long native_getFaceliftParams(long cptr);

    private native long native_getHeadFaceliftParams(long cptr);

    private native long native_getHeadParams(long cptr);

    private native long native_getShoulderParams(long cptr);

    private native long native_getLongLegParams(long cptr);

    private native long native_getFacelift3DParams(long cptr);

    private native long native_getBodyliftParams(long cptr);

    private native long native_getEyeBrowParams(long cptr);

    private native long native_getEyeShadowParams(long cptr);

    private native long native_getEyeLashParams(long cptr);

    private native long native_getEyeLidParams(long cptr);

    private native long native_getEyeLinerParams(long cptr);

    private native long native_getEyePupilParams(long cptr);

    private native long native_getLipstickParams(long cptr);

    private native long native_getBlusherParams(long cptr);

    private native long native_getFoundationParams(long cptr);

    private native long native_getContourParams(long cptr);

    private native long native_getLightEffectParams(long cptr);

    private native long native_getHairParams(long cptr);

    private native long native_getAegyoSalParams(long cptr);

    private native long native_getRenzhongParams(long cptr);

    private native long native_getExtMeimojiParams(long cptr);

    private native long native_getExtFrAnimParams(long cptr);

    private native long native_getExt3DLightParam(long cptr);

    private native long native_getExtEyeLightParam(long cptr);

    private native long native_getExt3DHighLightParam(long cptr);

    private native long native_getExtDimpleParam(long cptr);

    private native long native_getDuDuLipParams(long cptr);

    private native long native_getMoleParam(long cptr);

    private native long native_getReshapeBeautyParams(long cptr);

    private native long native_getCcdTableParams(long cptr);

    private native long native_getColorAdjustParams(long cptr);

}
