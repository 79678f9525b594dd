/*
 * Holds a fixed set of fifty MTEEParamDegree values and one MTEEParamOption value as a single
 * parameter set that is backed by a native object. Both constructors create every child, either
 * fresh or by copying the matching child of another set. setNativeInstance takes one native handle
 * for the whole set and asks a private native getter for a separate handle for each child. load
 * and sync run the base-class step first and then forward the same call to every child in one
 * fixed order, and copyFrom passes each child of a source set to the matching child's copyFrom.
 * Adding a parameter means touching eight places: the field, both constructors, copyFrom, load,
 * setNativeInstance, sync and a native getter.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

/**
 * Extends MTEEBaseParams, which supplies the nativeInstance field and the base load, sync,
 * copyFrom and copy-constructor steps. Each override here calls into those steps and then repeats
 * the operation for its own children, so the base state and the children are handled in one call.
 */
public class MTEEBeautyParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamDegree blurDegree;
    @NonNull
    public final MTEEParamDegree bodyBlurDegree;
    @NonNull
    public final MTEEParamDegree bodyDullnessRemoveDegree;
    @NonNull
    public final MTEEParamDegree textureBlendDegree;
    @NonNull
    public final MTEEParamDegree faceColorDegree;
    @NonNull
    public final MTEEParamDegree sharpenDegree;
    @NonNull
    public final MTEEParamDegree whiteTeethDegree;
    @NonNull
    public final MTEEParamDegree brightEyeDegree;
    @NonNull
    public final MTEEParamDegree removePouchDegree;
    @NonNull
    public final MTEEParamDegree autoContrastDegree;
    @NonNull
    public final MTEEParamDegree shadowLightDegree;
    /**
     * laughLineAlpha uses the same MTEEParamDegree type as the fields ending in Degree. It is
     * bound to its own native getter, native_getLaughLineAlpha, and is separate from
     * laughLineNewDegree below.
     */
    @NonNull
    public final MTEEParamDegree laughLineAlpha;
    @NonNull
    public final MTEEParamDegree tearTroughDegree;
    @NonNull
    public final MTEEParamDegree shadowSmoothDegree;
    @NonNull
    public final MTEEParamDegree laughLineNewDegree;
    @NonNull
    public final MTEEParamDegree noiseDegree;
    @NonNull
    public final MTEEParamDegree shadowColorDegree;
    @NonNull
    public final MTEEParamDegree highlightColorDegree;
    @NonNull
    public final MTEEParamDegree acneCleanDegree;
    @NonNull
    public final MTEEParamDegree ambianceDegree;
    @NonNull
    public final MTEEParamDegree saturationDegree;
    @NonNull
    public final MTEEParamDegree dodgeBurnDegree;
    @NonNull
    public final MTEEParamDegree poresRefineDegree;
    @NonNull
    public final MTEEParamDegree appleCheekFillersDegree;
    @NonNull
    public final MTEEParamDegree foreheadFillersDegree;
    @NonNull
    public final MTEEParamDegree chinFillersDegree;
    @NonNull
    public final MTEEParamDegree eyeSocketFillersDegree;
    @NonNull
    public final MTEEParamDegree dullnessRemoveDegree;
    @NonNull
    public final MTEEParamDegree blueFaceLightenDegree;
    @NonNull
    public final MTEEParamDegree rednessLightenDegree;
    @NonNull
    public final MTEEParamDegree hairCleanDegree;
    @NonNull
    public final MTEEParamDegree skinCleanDegree;
    @NonNull
    public final MTEEParamDegree neckLineDegree;
    /**
     * fleckFlawOption is the only child of type MTEEParamOption. Every method below still handles
     * it in its fixed position between neckLineDegree and lipstickRemoverDegree, through the
     * option type's own copyFrom, load, setNativeInstance, sync and copy constructor.
     */
    @NonNull
    public final MTEEParamOption fleckFlawOption;
    @NonNull
    public final MTEEParamDegree lipstickRemoverDegree;
    @NonNull
    public final MTEEParamDegree eyeshadowRemoverDegree;
    @NonNull
    public final MTEEParamDegree facialRemoverDegree;
    @NonNull
    public final MTEEParamDegree lipstickDeepenDegree;
    @NonNull
    public final MTEEParamDegree eyebrowDeepenDegree;
    @NonNull
    public final MTEEParamDegree eyeshadowDeepenDegree;
    @NonNull
    public final MTEEParamDegree facialDeepenDegree;
    @NonNull
    public final MTEEParamDegree flawBrightenDegree;
    @NonNull
    public final MTEEParamDegree flawDarkenDegree;
    @NonNull
    public final MTEEParamDegree brightPupilDegree;
    @NonNull
    public final MTEEParamDegree clearEyeDegree;
    @NonNull
    public final MTEEParamDegree clearPupilDegree;
    @NonNull
    public final MTEEParamDegree jawlineShadowDegree;
    @NonNull
    public final MTEEParamDegree dodgeBurnAfterProcessDegree;
    /**
     * sharpenOffset is held as an MTEEParamDegree like the degree fields, and it is distinct from
     * sharpenDegree. Each of the two is bound to its own native getter.
     */
    @NonNull
    public final MTEEParamDegree sharpenOffset;
    @NonNull
    public final MTEEParamDegree awbDegree;
    /**
     * faceColor0060Degree is a separate parameter from faceColorDegree. It has its own native
     * getter and is handled last in every method.
     */
    @NonNull
    public final MTEEParamDegree faceColor0060Degree;

    /**
     * Builds a set in which each child is a newly created default object. The implicit base
     * constructor runs before the first assignment. No child receives a handle from this class
     * until setNativeInstance is called on the set.
     */
    public MTEEBeautyParams() {
        blurDegree = new MTEEParamDegree();
        bodyBlurDegree = new MTEEParamDegree();
        bodyDullnessRemoveDegree = new MTEEParamDegree();
        textureBlendDegree = new MTEEParamDegree();
        faceColorDegree = new MTEEParamDegree();
        sharpenDegree = new MTEEParamDegree();
        whiteTeethDegree = new MTEEParamDegree();
        brightEyeDegree = new MTEEParamDegree();
        removePouchDegree = new MTEEParamDegree();
        autoContrastDegree = new MTEEParamDegree();
        shadowLightDegree = new MTEEParamDegree();
        laughLineAlpha = new MTEEParamDegree();
        tearTroughDegree = new MTEEParamDegree();
        shadowSmoothDegree = new MTEEParamDegree();
        laughLineNewDegree = new MTEEParamDegree();
        noiseDegree = new MTEEParamDegree();
        shadowColorDegree = new MTEEParamDegree();
        highlightColorDegree = new MTEEParamDegree();
        acneCleanDegree = new MTEEParamDegree();
        ambianceDegree = new MTEEParamDegree();
        saturationDegree = new MTEEParamDegree();
        dodgeBurnDegree = new MTEEParamDegree();
        poresRefineDegree = new MTEEParamDegree();
        appleCheekFillersDegree = new MTEEParamDegree();
        foreheadFillersDegree = new MTEEParamDegree();
        chinFillersDegree = new MTEEParamDegree();
        eyeSocketFillersDegree = new MTEEParamDegree();
        dullnessRemoveDegree = new MTEEParamDegree();
        blueFaceLightenDegree = new MTEEParamDegree();
        rednessLightenDegree = new MTEEParamDegree();
        hairCleanDegree = new MTEEParamDegree();
        skinCleanDegree = new MTEEParamDegree();
        neckLineDegree = new MTEEParamDegree();
        fleckFlawOption = new MTEEParamOption();
        lipstickRemoverDegree = new MTEEParamDegree();
        eyeshadowRemoverDegree = new MTEEParamDegree();
        facialRemoverDegree = new MTEEParamDegree();
        lipstickDeepenDegree = new MTEEParamDegree();
        eyebrowDeepenDegree = new MTEEParamDegree();
        eyeshadowDeepenDegree = new MTEEParamDegree();
        facialDeepenDegree = new MTEEParamDegree();
        flawBrightenDegree = new MTEEParamDegree();
        flawDarkenDegree = new MTEEParamDegree();
        brightPupilDegree = new MTEEParamDegree();
        clearEyeDegree = new MTEEParamDegree();
        clearPupilDegree = new MTEEParamDegree();
        jawlineShadowDegree = new MTEEParamDegree();
        dodgeBurnAfterProcessDegree = new MTEEParamDegree();
        sharpenOffset = new MTEEParamDegree();
        awbDegree = new MTEEParamDegree();
        faceColor0060Degree = new MTEEParamDegree();
    }

    /**
     * Copies into the existing children instead of allocating new ones, so the identity of each
     * child object is kept. The source must not be null, because the first child access would
     * fail. Passing the same object as the source hands each child to its own copyFrom.
     */
    public void copyFrom(@NonNull MTEEBeautyParams params) {
        // Copies the base-class state before any child, so the set's own fields are in place when
        // the children are updated.
        super.copyFrom(params);
        blurDegree.copyFrom(params.blurDegree);
        bodyBlurDegree.copyFrom(params.bodyBlurDegree);
        bodyDullnessRemoveDegree.copyFrom(params.bodyDullnessRemoveDegree);
        textureBlendDegree.copyFrom(params.textureBlendDegree);
        faceColorDegree.copyFrom(params.faceColorDegree);
        sharpenDegree.copyFrom(params.sharpenDegree);
        whiteTeethDegree.copyFrom(params.whiteTeethDegree);
        brightEyeDegree.copyFrom(params.brightEyeDegree);
        removePouchDegree.copyFrom(params.removePouchDegree);
        autoContrastDegree.copyFrom(params.autoContrastDegree);
        shadowLightDegree.copyFrom(params.shadowLightDegree);
        laughLineAlpha.copyFrom(params.laughLineAlpha);
        tearTroughDegree.copyFrom(params.tearTroughDegree);
        shadowSmoothDegree.copyFrom(params.shadowSmoothDegree);
        laughLineNewDegree.copyFrom(params.laughLineNewDegree);
        noiseDegree.copyFrom(params.noiseDegree);
        shadowColorDegree.copyFrom(params.shadowColorDegree);
        highlightColorDegree.copyFrom(params.highlightColorDegree);
        acneCleanDegree.copyFrom(params.acneCleanDegree);
        ambianceDegree.copyFrom(params.ambianceDegree);
        saturationDegree.copyFrom(params.saturationDegree);
        dodgeBurnDegree.copyFrom(params.dodgeBurnDegree);
        poresRefineDegree.copyFrom(params.poresRefineDegree);
        appleCheekFillersDegree.copyFrom(params.appleCheekFillersDegree);
        foreheadFillersDegree.copyFrom(params.foreheadFillersDegree);
        chinFillersDegree.copyFrom(params.chinFillersDegree);
        eyeSocketFillersDegree.copyFrom(params.eyeSocketFillersDegree);
        dullnessRemoveDegree.copyFrom(params.dullnessRemoveDegree);
        blueFaceLightenDegree.copyFrom(params.blueFaceLightenDegree);
        rednessLightenDegree.copyFrom(params.rednessLightenDegree);
        hairCleanDegree.copyFrom(params.hairCleanDegree);
        skinCleanDegree.copyFrom(params.skinCleanDegree);
        neckLineDegree.copyFrom(params.neckLineDegree);
        // The option child goes through MTEEParamOption.copyFrom, not the degree version, so it
        // must stay paired with the source's fleckFlawOption.
        fleckFlawOption.copyFrom(params.fleckFlawOption);
        lipstickRemoverDegree.copyFrom(params.lipstickRemoverDegree);
        eyeshadowRemoverDegree.copyFrom(params.eyeshadowRemoverDegree);
        facialRemoverDegree.copyFrom(params.facialRemoverDegree);
        lipstickDeepenDegree.copyFrom(params.lipstickDeepenDegree);
        eyebrowDeepenDegree.copyFrom(params.eyebrowDeepenDegree);
        eyeshadowDeepenDegree.copyFrom(params.eyeshadowDeepenDegree);
        facialDeepenDegree.copyFrom(params.facialDeepenDegree);
        flawBrightenDegree.copyFrom(params.flawBrightenDegree);
        flawDarkenDegree.copyFrom(params.flawDarkenDegree);
        brightPupilDegree.copyFrom(params.brightPupilDegree);
        clearEyeDegree.copyFrom(params.clearEyeDegree);
        clearPupilDegree.copyFrom(params.clearPupilDegree);
        jawlineShadowDegree.copyFrom(params.jawlineShadowDegree);
        dodgeBurnAfterProcessDegree.copyFrom(params.dodgeBurnAfterProcessDegree);
        sharpenOffset.copyFrom(params.sharpenOffset);
        awbDegree.copyFrom(params.awbDegree);
        faceColor0060Degree.copyFrom(params.faceColor0060Degree);
    }

    /**
     * Runs the base load and then calls load on all fifty-one children in declaration order. A
     * child left out of this list would not take part in a load of the set.
     */
    @Override
    public void load() {
        // The base load runs first, so anything it prepares exists before the first child loads.
        super.load();
        blurDegree.load();
        bodyBlurDegree.load();
        bodyDullnessRemoveDegree.load();
        textureBlendDegree.load();
        faceColorDegree.load();
        sharpenDegree.load();
        whiteTeethDegree.load();
        brightEyeDegree.load();
        removePouchDegree.load();
        autoContrastDegree.load();
        shadowLightDegree.load();
        laughLineAlpha.load();
        tearTroughDegree.load();
        shadowSmoothDegree.load();
        laughLineNewDegree.load();
        noiseDegree.load();
        shadowColorDegree.load();
        highlightColorDegree.load();
        acneCleanDegree.load();
        ambianceDegree.load();
        saturationDegree.load();
        dodgeBurnDegree.load();
        poresRefineDegree.load();
        appleCheekFillersDegree.load();
        foreheadFillersDegree.load();
        chinFillersDegree.load();
        eyeSocketFillersDegree.load();
        dullnessRemoveDegree.load();
        blueFaceLightenDegree.load();
        rednessLightenDegree.load();
        hairCleanDegree.load();
        skinCleanDegree.load();
        neckLineDegree.load();
        // The option child loads in the same sequence as the degrees, between neckLineDegree and
        // lipstickRemoverDegree.
        fleckFlawOption.load();
        lipstickRemoverDegree.load();
        eyeshadowRemoverDegree.load();
        facialRemoverDegree.load();
        lipstickDeepenDegree.load();
        eyebrowDeepenDegree.load();
        eyeshadowDeepenDegree.load();
        facialDeepenDegree.load();
        flawBrightenDegree.load();
        flawDarkenDegree.load();
        brightPupilDegree.load();
        clearEyeDegree.load();
        clearPupilDegree.load();
        jawlineShadowDegree.load();
        dodgeBurnAfterProcessDegree.load();
        sharpenOffset.load();
        awbDegree.load();
        faceColor0060Degree.load();
    }

    /**
     * Takes the handle of the whole native parameter set. For each child it calls the matching
     * private native getter with that same handle and gives the returned long to the child's
     * setNativeInstance, one getter call per child. This is the only place in the class where
     * children receive a handle.
     */
    @Override
    public void setNativeInstance(long handle) {
        // Assigns the inherited nativeInstance field directly. The base class's setNativeInstance
        // is not called on this path.
        nativeInstance = handle;
        // The pairing is by name: blurDegree receives native_getBlurDegree(handle), and
        // bodyBlurDegree receives native_getBodyBlurDegree(handle). Swapping two getters in this
        // list would bind each child to the other parameter's native object with no error at
        // compile time, because every getter has the same signature.
        blurDegree.setNativeInstance(native_getBlurDegree(handle));
        bodyBlurDegree.setNativeInstance(native_getBodyBlurDegree(handle));
        bodyDullnessRemoveDegree.setNativeInstance(native_getBodyDullnessRemoveDegree(handle));
        textureBlendDegree.setNativeInstance(native_getTextureBlendDegree(handle));
        faceColorDegree.setNativeInstance(native_getFaceColorDegree(handle));
        sharpenDegree.setNativeInstance(native_getSharpenDegree(handle));
        whiteTeethDegree.setNativeInstance(native_getWhiteTeethDegree(handle));
        brightEyeDegree.setNativeInstance(native_getBrightEyeDegree(handle));
        removePouchDegree.setNativeInstance(native_getRemovePouchDegree(handle));
        autoContrastDegree.setNativeInstance(native_getAutoContrastDegree(handle));
        shadowLightDegree.setNativeInstance(native_getShadowLightDegree(handle));
        laughLineAlpha.setNativeInstance(native_getLaughLineAlpha(handle));
        tearTroughDegree.setNativeInstance(native_getTearTroughDegree(handle));
        shadowSmoothDegree.setNativeInstance(native_getShadowSmoothDegree(handle));
        laughLineNewDegree.setNativeInstance(native_getLaughLineNewDegree(handle));
        noiseDegree.setNativeInstance(native_getNoiseDegree(handle));
        shadowColorDegree.setNativeInstance(native_getShadowColorDegree(handle));
        highlightColorDegree.setNativeInstance(native_getHighlightColorDegree(handle));
        acneCleanDegree.setNativeInstance(native_getAcneCleanDegree(handle));
        ambianceDegree.setNativeInstance(native_getAmbianceDegree(handle));
        saturationDegree.setNativeInstance(native_getSaturationDegree(handle));
        dodgeBurnDegree.setNativeInstance(native_getDodgeBurnDegree(handle));
        poresRefineDegree.setNativeInstance(native_getPoresRefineDegree(handle));
        appleCheekFillersDegree.setNativeInstance(native_getAppleCheekFillersDegree(handle));
        foreheadFillersDegree.setNativeInstance(native_getForeheadFillersDegree(handle));
        chinFillersDegree.setNativeInstance(native_getChinFillersDegree(handle));
        eyeSocketFillersDegree.setNativeInstance(native_getEyeSocketFillersDegree(handle));
        dullnessRemoveDegree.setNativeInstance(native_getDullnessRemoveDegree(handle));
        blueFaceLightenDegree.setNativeInstance(native_getBlueFaceLightenDegree(handle));
        rednessLightenDegree.setNativeInstance(native_getRednessLightenDegree(handle));
        hairCleanDegree.setNativeInstance(native_getHairCleanDegree(handle));
        skinCleanDegree.setNativeInstance(native_getSkinCleanDegree(handle));
        neckLineDegree.setNativeInstance(native_getNeckLineDegree(handle));
        // The option child is bound through native_getFleckFlawOption, the only getter whose
        // result goes to an MTEEParamOption.
        fleckFlawOption.setNativeInstance(native_getFleckFlawOption(handle));
        lipstickRemoverDegree.setNativeInstance(native_getLipstickRemoverDegree(handle));
        eyeshadowRemoverDegree.setNativeInstance(native_getEyeshadowRemoverDegree(handle));
        facialRemoverDegree.setNativeInstance(native_getFacialRemoverDegree(handle));
        lipstickDeepenDegree.setNativeInstance(native_getLipstickDeepenDegree(handle));
        eyebrowDeepenDegree.setNativeInstance(native_getEyebrowDeepenDegree(handle));
        eyeshadowDeepenDegree.setNativeInstance(native_getEyeshadowDeepenDegree(handle));
        facialDeepenDegree.setNativeInstance(native_getFacialDeepenDegree(handle));
        flawBrightenDegree.setNativeInstance(native_getFlawBrightenDegree(handle));
        flawDarkenDegree.setNativeInstance(native_getFlawDarkenDegree(handle));
        brightPupilDegree.setNativeInstance(native_getBrightPupilDegree(handle));
        clearEyeDegree.setNativeInstance(native_getClearEyeDegree(handle));
        clearPupilDegree.setNativeInstance(native_getClearPupilDegree(handle));
        jawlineShadowDegree.setNativeInstance(native_getJawlineShadowDegree(handle));
        dodgeBurnAfterProcessDegree.setNativeInstance(native_getDodgeBurnAfterProcessDegree(handle));
        sharpenOffset.setNativeInstance(native_getSharpenOffset(handle));
        awbDegree.setNativeInstance(native_getAwbDegree(handle));
        faceColor0060Degree.setNativeInstance(native_getFaceColor0060Degree(handle));
    }

    /**
     * Runs the base sync first and then calls sync on every child in the same order used by load.
     * The set and all its children are processed in one call.
     */
    @Override
    public void sync() {
        // The base sync comes before the children, matching the order used in load and copyFrom.
        super.sync();
        blurDegree.sync();
        bodyBlurDegree.sync();
        bodyDullnessRemoveDegree.sync();
        textureBlendDegree.sync();
        faceColorDegree.sync();
        sharpenDegree.sync();
        whiteTeethDegree.sync();
        brightEyeDegree.sync();
        removePouchDegree.sync();
        autoContrastDegree.sync();
        shadowLightDegree.sync();
        laughLineAlpha.sync();
        tearTroughDegree.sync();
        shadowSmoothDegree.sync();
        laughLineNewDegree.sync();
        noiseDegree.sync();
        shadowColorDegree.sync();
        highlightColorDegree.sync();
        acneCleanDegree.sync();
        ambianceDegree.sync();
        saturationDegree.sync();
        dodgeBurnDegree.sync();
        poresRefineDegree.sync();
        appleCheekFillersDegree.sync();
        foreheadFillersDegree.sync();
        chinFillersDegree.sync();
        eyeSocketFillersDegree.sync();
        dullnessRemoveDegree.sync();
        blueFaceLightenDegree.sync();
        rednessLightenDegree.sync();
        hairCleanDegree.sync();
        skinCleanDegree.sync();
        neckLineDegree.sync();
        // The option child syncs in its fixed position, between neckLineDegree and
        // lipstickRemoverDegree.
        fleckFlawOption.sync();
        lipstickRemoverDegree.sync();
        eyeshadowRemoverDegree.sync();
        facialRemoverDegree.sync();
        lipstickDeepenDegree.sync();
        eyebrowDeepenDegree.sync();
        eyeshadowDeepenDegree.sync();
        facialDeepenDegree.sync();
        flawBrightenDegree.sync();
        flawDarkenDegree.sync();
        brightPupilDegree.sync();
        clearEyeDegree.sync();
        clearPupilDegree.sync();
        jawlineShadowDegree.sync();
        dodgeBurnAfterProcessDegree.sync();
        sharpenOffset.sync();
        awbDegree.sync();
        faceColor0060Degree.sync();
    }

    /**
     * Makes a new set whose children are new objects built by each child type's copy constructor
     * from the matching child of the source. The copy therefore shares no child object with the
     * source. Changing a child of one set afterward does not replace the child object held by the
     * other.
     */
    public MTEEBeautyParams(@NonNull MTEEBeautyParams params) {
        // The base copy constructor runs first, as Java requires. It copies the base-class state
        // before any child field is assigned.
        super(params);
        blurDegree = new MTEEParamDegree(params.blurDegree);
        bodyBlurDegree = new MTEEParamDegree(params.bodyBlurDegree);
        bodyDullnessRemoveDegree = new MTEEParamDegree(params.bodyDullnessRemoveDegree);
        textureBlendDegree = new MTEEParamDegree(params.textureBlendDegree);
        faceColorDegree = new MTEEParamDegree(params.faceColorDegree);
        sharpenDegree = new MTEEParamDegree(params.sharpenDegree);
        whiteTeethDegree = new MTEEParamDegree(params.whiteTeethDegree);
        brightEyeDegree = new MTEEParamDegree(params.brightEyeDegree);
        removePouchDegree = new MTEEParamDegree(params.removePouchDegree);
        autoContrastDegree = new MTEEParamDegree(params.autoContrastDegree);
        shadowLightDegree = new MTEEParamDegree(params.shadowLightDegree);
        laughLineAlpha = new MTEEParamDegree(params.laughLineAlpha);
        tearTroughDegree = new MTEEParamDegree(params.tearTroughDegree);
        shadowSmoothDegree = new MTEEParamDegree(params.shadowSmoothDegree);
        laughLineNewDegree = new MTEEParamDegree(params.laughLineNewDegree);
        noiseDegree = new MTEEParamDegree(params.noiseDegree);
        shadowColorDegree = new MTEEParamDegree(params.shadowColorDegree);
        highlightColorDegree = new MTEEParamDegree(params.highlightColorDegree);
        acneCleanDegree = new MTEEParamDegree(params.acneCleanDegree);
        ambianceDegree = new MTEEParamDegree(params.ambianceDegree);
        saturationDegree = new MTEEParamDegree(params.saturationDegree);
        dodgeBurnDegree = new MTEEParamDegree(params.dodgeBurnDegree);
        poresRefineDegree = new MTEEParamDegree(params.poresRefineDegree);
        appleCheekFillersDegree = new MTEEParamDegree(params.appleCheekFillersDegree);
        foreheadFillersDegree = new MTEEParamDegree(params.foreheadFillersDegree);
        chinFillersDegree = new MTEEParamDegree(params.chinFillersDegree);
        eyeSocketFillersDegree = new MTEEParamDegree(params.eyeSocketFillersDegree);
        dullnessRemoveDegree = new MTEEParamDegree(params.dullnessRemoveDegree);
        blueFaceLightenDegree = new MTEEParamDegree(params.blueFaceLightenDegree);
        rednessLightenDegree = new MTEEParamDegree(params.rednessLightenDegree);
        hairCleanDegree = new MTEEParamDegree(params.hairCleanDegree);
        skinCleanDegree = new MTEEParamDegree(params.skinCleanDegree);
        neckLineDegree = new MTEEParamDegree(params.neckLineDegree);
        // The option child is copied with the MTEEParamOption copy constructor.
        fleckFlawOption = new MTEEParamOption(params.fleckFlawOption);
        lipstickRemoverDegree = new MTEEParamDegree(params.lipstickRemoverDegree);
        eyeshadowRemoverDegree = new MTEEParamDegree(params.eyeshadowRemoverDegree);
        facialRemoverDegree = new MTEEParamDegree(params.facialRemoverDegree);
        lipstickDeepenDegree = new MTEEParamDegree(params.lipstickDeepenDegree);
        eyebrowDeepenDegree = new MTEEParamDegree(params.eyebrowDeepenDegree);
        eyeshadowDeepenDegree = new MTEEParamDegree(params.eyeshadowDeepenDegree);
        facialDeepenDegree = new MTEEParamDegree(params.facialDeepenDegree);
        flawBrightenDegree = new MTEEParamDegree(params.flawBrightenDegree);
        flawDarkenDegree = new MTEEParamDegree(params.flawDarkenDegree);
        brightPupilDegree = new MTEEParamDegree(params.brightPupilDegree);
        clearEyeDegree = new MTEEParamDegree(params.clearEyeDegree);
        clearPupilDegree = new MTEEParamDegree(params.clearPupilDegree);
        jawlineShadowDegree = new MTEEParamDegree(params.jawlineShadowDegree);
        dodgeBurnAfterProcessDegree = new MTEEParamDegree(params.dodgeBurnAfterProcessDegree);
        sharpenOffset = new MTEEParamDegree(params.sharpenOffset);
        awbDegree = new MTEEParamDegree(params.awbDegree);
        faceColor0060Degree = new MTEEParamDegree(params.faceColor0060Degree);
    }

    //region native methods declare
    private native long native_getBlurDegree(long handle);

    /**
     * Each private native getter takes the handle of the whole parameter set and returns a long.
     * setNativeInstance passes that long to the matching child as the child's own handle. Every
     * getter is called only from setNativeInstance, and each has the same signature.
     */
    private native long native_getBodyBlurDegree(long handle);

    private native long native_getBodyDullnessRemoveDegree(long handle);

    private native long native_getTextureBlendDegree(long handle);

    private native long native_getFaceColorDegree(long handle);

    private native long native_getSharpenDegree(long handle);

    private native long native_getWhiteTeethDegree(long handle);

    private native long native_getBrightEyeDegree(long handle);

    private native long native_getRemovePouchDegree(long handle);

    private native long native_getAutoContrastDegree(long handle);

    private native long native_getShadowLightDegree(long handle);

    private native long native_getLaughLineAlpha(long handle);

    private native long native_getTearTroughDegree(long handle);

    private native long native_getShadowSmoothDegree(long handle);

    private native long native_getLaughLineNewDegree(long handle);

    private native long native_getNoiseDegree(long handle);

    private native long native_getShadowColorDegree(long handle);

    private native long native_getHighlightColorDegree(long handle);

    private native long native_getAcneCleanDegree(long handle);

    private native long native_getAmbianceDegree(long handle);

    private native long native_getSaturationDegree(long handle);

    private native long native_getDodgeBurnDegree(long handle);

    private native long native_getPoresRefineDegree(long handle);

    private native long native_getAppleCheekFillersDegree(long handle);

    private native long native_getForeheadFillersDegree(long handle);

    private native long native_getChinFillersDegree(long handle);

    private native long native_getEyeSocketFillersDegree(long handle);

    private native long native_getDullnessRemoveDegree(long handle);

    private native long native_getBlueFaceLightenDegree(long handle);

    private native long native_getRednessLightenDegree(long handle);

    private native long native_getHairCleanDegree(long handle);

    private native long native_getSkinCleanDegree(long handle);

    private native long native_getNeckLineDegree(long handle);

    /**
     * The getter for the option child returns a long like the degree getters. The value goes to
     * fleckFlawOption.setNativeInstance.
     */
    private native long native_getFleckFlawOption(long handle);

    private native long native_getLipstickRemoverDegree(long handle);

    private native long native_getEyeshadowRemoverDegree(long handle);

    private native long native_getFacialRemoverDegree(long handle);

    private native long native_getLipstickDeepenDegree(long handle);

    private native long native_getEyebrowDeepenDegree(long handle);

    private native long native_getEyeshadowDeepenDegree(long handle);

    private native long native_getFacialDeepenDegree(long handle);

    private native long native_getFlawBrightenDegree(long handle);

    private native long native_getFlawDarkenDegree(long handle);

    private native long native_getBrightPupilDegree(long handle);

    private native long native_getClearEyeDegree(long handle);

    private native long native_getClearPupilDegree(long handle);

    private native long native_getJawlineShadowDegree(long handle);

    private native long native_getDodgeBurnAfterProcessDegree(long handle);

    /**
     * The getter for sharpenOffset is separate from native_getSharpenDegree. Each of the two
     * sharpen-related children is bound to its own native handle.
     */
    private native long native_getSharpenOffset(long handle);

    private native long native_getAwbDegree(long handle);

    /**
     * The getter for faceColor0060Degree is the last native declaration. Its child is also last in
     * every list above.
     */
    private native long native_getFaceColor0060Degree(long handle);
    //endregion
}
