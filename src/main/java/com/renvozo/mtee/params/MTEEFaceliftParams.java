/*
 * Groups the face-reshaping adjustments into one object with one MTEEParamDegree per adjustment,
 * covering the eyes, face outline, nose, mouth, eyebrows and a few extra features. Every lifecycle
 * method first delegates to MTEEBaseParams and then repeats the same call on each field, in one
 * fixed order. setNativeInstance gives the object its native handle and derives a separate handle
 * for each field through a private native getter. load and sync pass through the base and then
 * every field, while copyFrom and the copy constructor carry values from another instance field by
 * field.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

/**
 * Adds no logic of its own beyond fan-out: each overridden method calls the base first and then
 * each field once, so a maintainer adding an adjustment must touch the field list, both
 * constructors, copyFrom, load, setNativeInstance, sync and the native getter list together, or
 * the new field will be skipped by whichever method was missed.
 */
public class MTEEFaceliftParams extends MTEEBaseParams {

    //眼部大小
    @NonNull
    public final MTEEParamDegree eyeTrans;
    //眼间距
    @NonNull
    public final MTEEParamDegree eyeDistance;
    //眼角度
    @NonNull
    public final MTEEParamDegree eyeCorner;
    //眼睑
    @NonNull
    public final MTEEParamDegree eyelid;
    //眼高度
    @NonNull
    public final MTEEParamDegree eyeHeight;
    //眼宽度
    @NonNull
    public final MTEEParamDegree eyeWidth;
    //眼倾斜度
    @NonNull
    public final MTEEParamDegree eyeTilt;
    //笑眯眯的眼睛
    @NonNull
    public final MTEEParamDegree smilingEyes;
    //调整内眦
    @NonNull
    public final MTEEParamDegree innerCanthusAdj;
    //细长眼睛
    @NonNull
    public final MTEEParamDegree eyeSlender;

    //脸型
    @NonNull
    public final MTEEParamDegree faceTrans;
    //瘦脸
    @NonNull
    public final MTEEParamDegree faceWhittle;
    //小脸
    @NonNull
    public final MTEEParamDegree faceSmaller;
    //窄脸
    @NonNull
    public final MTEEParamDegree faceNarrow;
    //脸短
    @NonNull
    public final MTEEParamDegree faceShort;
    //加宽脸
    @NonNull
    public final MTEEParamDegree faceWidth;
    //精致额头
    @NonNull
    public final MTEEParamDegree faceForehead;
    //太阳穴
    @NonNull
    public final MTEEParamDegree faceTemple;
    //颧骨
    @NonNull
    public final MTEEParamDegree cheekBone;
    //下巴
    @NonNull
    public final MTEEParamDegree jawTrans;
    //下颌
    @NonNull
    public final MTEEParamDegree mandible;
    //方下巴
    @NonNull
    public final MTEEParamDegree squareJaw;

    //鼻翼尺寸
    @NonNull
    public final MTEEParamDegree scaleAlaNasi;
    //缩鼻
    @NonNull
    public final MTEEParamDegree shrinkNose;
    //鼻子更长
    @NonNull
    public final MTEEParamDegree noseLonger;
    //鼻尖
    @NonNull
    public final MTEEParamDegree nasalTip;
    //鼻根
    @NonNull
    public final MTEEParamDegree nasalRoot;

    //嘴型
    @NonNull
    public final MTEEParamDegree mouthTrans;
    //人中
    @NonNull
    public final MTEEParamDegree philtrumWarp;
    //嘴巴宽度
    @NonNull
    public final MTEEParamDegree mouthBreadth;
    //上嘴唇
    @NonNull
    public final MTEEParamDegree upperLip;
    //下嘴唇
    @NonNull
    public final MTEEParamDegree lowerLip;
    //唇部高度
    @NonNull
    public final MTEEParamDegree lipHeight;
    /**
     * Like every field here it is final and marked non-null, and both constructors assign it, so
     * the reference never changes after construction; code that changes this adjustment changes
     * the object's contents through its own methods, never the field itself.
     */
    @NonNull
    public final MTEEParamDegree comicMouthShapeM;

    //眉型
    @NonNull
    public final MTEEParamDegree eyebrowsCompre;
    //眉毛高度
    @NonNull
    public final MTEEParamDegree eyebrowsHeight;
    //眉毛倾斜度
    @NonNull
    public final MTEEParamDegree eyebrowsTilt;
    //眉毛间距
    @NonNull
    public final MTEEParamDegree eyebrowsDistance;
    //眉毛大小
    @NonNull
    public final MTEEParamDegree eyebrowsSize;
    //眉骨
    @NonNull
    public final MTEEParamDegree eyebrowsRidge;

    //薄上唇
    @NonNull
    public final MTEEParamDegree thinUpperLip;
    //薄下唇
    @NonNull
    public final MTEEParamDegree thinLowerLip;
    //外眦
    @NonNull
    public final MTEEParamDegree outerEyeCorner;
    //内眦
    @NonNull
    public final MTEEParamDegree innerEyeCorner;
    //垫下巴
    @NonNull
    public final MTEEParamDegree chinImplants;
    /**
     * Last field declared; each per-field list below also ends with it, and native_getFaceFold
     * closes the list of native getters, so appending a new adjustment after this one keeps the
     * ordering consistent everywhere.
     */
    @NonNull
    public final MTEEParamDegree faceFold;

    /**
     * Default constructor; the implicit super() runs first, then each field receives its own fresh
     * MTEEParamDegree from that class's no-argument constructor, and no native handle is attached
     * here, so setNativeInstance is the only place in this class where fields get one.
     */
    public MTEEFaceliftParams() {
        // A separate object per field, so no two adjustments share a MTEEParamDegree instance;
        // assigning the same object to two fields would make copyFrom, load, setNativeInstance and
        // sync act on it twice.
        eyeTrans = new MTEEParamDegree();
        eyeDistance = new MTEEParamDegree();
        eyeCorner = new MTEEParamDegree();
        eyelid = new MTEEParamDegree();
        eyeHeight = new MTEEParamDegree();
        eyeWidth = new MTEEParamDegree();
        eyeTilt = new MTEEParamDegree();
        smilingEyes = new MTEEParamDegree();
        innerCanthusAdj = new MTEEParamDegree();
        eyeSlender = new MTEEParamDegree();
        faceTrans = new MTEEParamDegree();
        faceWhittle = new MTEEParamDegree();
        faceSmaller = new MTEEParamDegree();
        faceNarrow = new MTEEParamDegree();
        faceShort = new MTEEParamDegree();
        faceWidth = new MTEEParamDegree();
        faceForehead = new MTEEParamDegree();
        faceTemple = new MTEEParamDegree();
        cheekBone = new MTEEParamDegree();
        jawTrans = new MTEEParamDegree();
        mandible = new MTEEParamDegree();
        squareJaw = new MTEEParamDegree();
        scaleAlaNasi = new MTEEParamDegree();
        shrinkNose = new MTEEParamDegree();
        noseLonger = new MTEEParamDegree();
        nasalTip = new MTEEParamDegree();
        nasalRoot = new MTEEParamDegree();
        mouthTrans = new MTEEParamDegree();
        philtrumWarp = new MTEEParamDegree();
        mouthBreadth = new MTEEParamDegree();
        upperLip = new MTEEParamDegree();
        lowerLip = new MTEEParamDegree();
        lipHeight = new MTEEParamDegree();
        comicMouthShapeM = new MTEEParamDegree();
        eyebrowsCompre = new MTEEParamDegree();
        eyebrowsHeight = new MTEEParamDegree();
        eyebrowsTilt = new MTEEParamDegree();
        eyebrowsDistance = new MTEEParamDegree();
        eyebrowsSize = new MTEEParamDegree();
        eyebrowsRidge = new MTEEParamDegree();
        thinUpperLip = new MTEEParamDegree();
        thinLowerLip = new MTEEParamDegree();
        outerEyeCorner = new MTEEParamDegree();
        innerEyeCorner = new MTEEParamDegree();
        chinImplants = new MTEEParamDegree();
        faceFold = new MTEEParamDegree();
    }

    /**
     * Copies into the objects this instance already holds rather than replacing them, which is
     * required because the fields are final; a caller that kept a reference to, say, this.eyeTrans
     * still sees the copied values afterward, and src itself is only read.
     */
    public void copyFrom(@NonNull final MTEEFaceliftParams src) {
        // The base part is copied before any field, in the same base-then-fields order the other
        // methods use.
        super.copyFrom(src);
        // Each field delegates to its own copyFrom with the matching source field, pairing by
        // name; the pairs must line up exactly, since swapping two sources here would silently
        // move one adjustment's value into another.
        this.eyeTrans.copyFrom(src.eyeTrans);
        this.eyeDistance.copyFrom(src.eyeDistance);
        this.eyeCorner.copyFrom(src.eyeCorner);
        this.eyelid.copyFrom(src.eyelid);
        this.eyeHeight.copyFrom(src.eyeHeight);
        this.eyeWidth.copyFrom(src.eyeWidth);
        this.eyeTilt.copyFrom(src.eyeTilt);
        this.smilingEyes.copyFrom(src.smilingEyes);
        this.innerCanthusAdj.copyFrom(src.innerCanthusAdj);
        this.eyeSlender.copyFrom(src.eyeSlender);
        this.faceTrans.copyFrom(src.faceTrans);
        this.faceWhittle.copyFrom(src.faceWhittle);
        this.faceSmaller.copyFrom(src.faceSmaller);
        this.faceNarrow.copyFrom(src.faceNarrow);
        this.faceShort.copyFrom(src.faceShort);
        this.faceWidth.copyFrom(src.faceWidth);
        this.faceForehead.copyFrom(src.faceForehead);
        this.faceTemple.copyFrom(src.faceTemple);
        this.cheekBone.copyFrom(src.cheekBone);
        this.jawTrans.copyFrom(src.jawTrans);
        this.mandible.copyFrom(src.mandible);
        this.squareJaw.copyFrom(src.squareJaw);
        this.scaleAlaNasi.copyFrom(src.scaleAlaNasi);
        this.shrinkNose.copyFrom(src.shrinkNose);
        this.noseLonger.copyFrom(src.noseLonger);
        this.nasalTip.copyFrom(src.nasalTip);
        this.nasalRoot.copyFrom(src.nasalRoot);
        this.mouthTrans.copyFrom(src.mouthTrans);
        this.philtrumWarp.copyFrom(src.philtrumWarp);
        this.mouthBreadth.copyFrom(src.mouthBreadth);
        this.upperLip.copyFrom(src.upperLip);
        this.lowerLip.copyFrom(src.lowerLip);
        this.lipHeight.copyFrom(src.lipHeight);
        this.comicMouthShapeM.copyFrom(src.comicMouthShapeM);
        this.eyebrowsCompre.copyFrom(src.eyebrowsCompre);
        this.eyebrowsHeight.copyFrom(src.eyebrowsHeight);
        this.eyebrowsTilt.copyFrom(src.eyebrowsTilt);
        this.eyebrowsDistance.copyFrom(src.eyebrowsDistance);
        this.eyebrowsSize.copyFrom(src.eyebrowsSize);
        this.eyebrowsRidge.copyFrom(src.eyebrowsRidge);
        this.thinUpperLip.copyFrom(src.thinUpperLip);
        this.thinLowerLip.copyFrom(src.thinLowerLip);
        this.outerEyeCorner.copyFrom(src.outerEyeCorner);
        this.innerEyeCorner.copyFrom(src.innerEyeCorner);
        this.chinImplants.copyFrom(src.chinImplants);
        this.faceFold.copyFrom(src.faceFold);
    }

    /**
     * Runs the base load, then load on each of the fields in declaration order; this method adds
     * no state of its own and returns nothing, so its effect is whatever those calls do.
     */
    @Override
    public void load() {
        // Base first, matching sync and copyFrom, so any base-level work completes before the
        // per-field calls.
        super.load();
        eyeTrans.load();
        eyeDistance.load();
        eyeCorner.load();
        eyelid.load();
        eyeHeight.load();
        eyeWidth.load();
        eyeTilt.load();
        smilingEyes.load();
        innerCanthusAdj.load();
        eyeSlender.load();
        faceTrans.load();
        faceWhittle.load();
        faceSmaller.load();
        faceNarrow.load();
        faceShort.load();
        faceWidth.load();
        faceForehead.load();
        faceTemple.load();
        cheekBone.load();
        jawTrans.load();
        mandible.load();
        squareJaw.load();
        scaleAlaNasi.load();
        shrinkNose.load();
        noseLonger.load();
        nasalTip.load();
        nasalRoot.load();
        mouthTrans.load();
        philtrumWarp.load();
        mouthBreadth.load();
        upperLip.load();
        lowerLip.load();
        lipHeight.load();
        comicMouthShapeM.load();
        eyebrowsCompre.load();
        eyebrowsHeight.load();
        eyebrowsTilt.load();
        eyebrowsDistance.load();
        eyebrowsSize.load();
        eyebrowsRidge.load();
        thinUpperLip.load();
        thinLowerLip.load();
        outerEyeCorner.load();
        innerEyeCorner.load();
        chinImplants.load();
        faceFold.load();
    }

    /**
     * Stores the given handle on this object and then gives each field a child handle obtained
     * from it; the children are derived from the argument, not re-read from the field, though both
     * hold the same value after the first line.
     */
    @Override
    public void setNativeInstance(long nativeInstance) {
        // Assigned directly to the inherited field rather than through the base method, and before
        // any child lookup, so the object already carries its own handle while the field handles
        // are being fetched.
        this.nativeInstance = nativeInstance;
        // Each field's handle is whatever the matching native getter returns for the parent
        // handle: with a parent handle P, eyeTrans receives native_getEyeTrans(P) and eyeDistance
        // receives native_getEyeDistance(P), so calling this method again with a new handle
        // re-derives all of the children from that handle.
        eyeTrans.setNativeInstance(native_getEyeTrans(nativeInstance));
        eyeDistance.setNativeInstance(native_getEyeDistance(nativeInstance));
        eyeCorner.setNativeInstance(native_getEyeCorner(nativeInstance));
        eyelid.setNativeInstance(native_getEyelid(nativeInstance));
        eyeHeight.setNativeInstance(native_getEyeHeight(nativeInstance));
        eyeWidth.setNativeInstance(native_getEyeWidth(nativeInstance));
        eyeTilt.setNativeInstance(native_getEyeTilt(nativeInstance));
        smilingEyes.setNativeInstance(native_getSmilingEyes(nativeInstance));
        innerCanthusAdj.setNativeInstance(native_getInnerCanthusAdj(nativeInstance));
        eyeSlender.setNativeInstance(native_getEyeSlender(nativeInstance));
        faceTrans.setNativeInstance(native_getFaceTrans(nativeInstance));
        faceWhittle.setNativeInstance(native_getFaceWhittle(nativeInstance));
        faceSmaller.setNativeInstance(native_getFaceSmaller(nativeInstance));
        faceNarrow.setNativeInstance(native_getFaceNarrow(nativeInstance));
        faceShort.setNativeInstance(native_getFaceShort(nativeInstance));
        faceWidth.setNativeInstance(native_getFaceWidth(nativeInstance));
        faceForehead.setNativeInstance(native_getFaceForehead(nativeInstance));
        faceTemple.setNativeInstance(native_getFaceTemple(nativeInstance));
        cheekBone.setNativeInstance(native_getCheekBone(nativeInstance));
        jawTrans.setNativeInstance(native_getJawTrans(nativeInstance));
        mandible.setNativeInstance(native_getMandible(nativeInstance));
        squareJaw.setNativeInstance(native_getSquareJaw(nativeInstance));
        scaleAlaNasi.setNativeInstance(native_getScaleAlaNasi(nativeInstance));
        shrinkNose.setNativeInstance(native_getShrinkNose(nativeInstance));
        noseLonger.setNativeInstance(native_getNoseLonger(nativeInstance));
        nasalTip.setNativeInstance(native_getNasalTip(nativeInstance));
        nasalRoot.setNativeInstance(native_getNasalRoot(nativeInstance));
        mouthTrans.setNativeInstance(native_getMouthTrans(nativeInstance));
        philtrumWarp.setNativeInstance(native_getPhiltrumWarp(nativeInstance));
        mouthBreadth.setNativeInstance(native_getMouthBreadth(nativeInstance));
        upperLip.setNativeInstance(native_getUpperLip(nativeInstance));
        lowerLip.setNativeInstance(native_getLowerLip(nativeInstance));
        lipHeight.setNativeInstance(native_getLipHeight(nativeInstance));
        // Same pattern as the neighbouring lines; each getter name must match its field, because
        // the value returned becomes that field's handle and a mismatch would bind one adjustment
        // to another's native data.
        comicMouthShapeM.setNativeInstance(native_getComicMouthShapeM(nativeInstance));
        eyebrowsCompre.setNativeInstance(native_getEyebrowsCompre(nativeInstance));
        eyebrowsHeight.setNativeInstance(native_getEyebrowsHeight(nativeInstance));
        eyebrowsTilt.setNativeInstance(native_getEyebrowsTilt(nativeInstance));
        eyebrowsDistance.setNativeInstance(native_getEyebrowsDistance(nativeInstance));
        eyebrowsSize.setNativeInstance(native_getEyebrowsSize(nativeInstance));
        eyebrowsRidge.setNativeInstance(native_getEyebrowsRidge(nativeInstance));
        thinUpperLip.setNativeInstance(native_getThinUpperLip(nativeInstance));
        thinLowerLip.setNativeInstance(native_getThinLowerLip(nativeInstance));
        outerEyeCorner.setNativeInstance(native_getOuterEyeCorner(nativeInstance));
        innerEyeCorner.setNativeInstance(native_getInnerEyeCorner(nativeInstance));
        chinImplants.setNativeInstance(native_getChinImplants(nativeInstance));
        // Final child lookup; after this line every field has received a handle derived from the
        // same parent argument.
        faceFold.setNativeInstance(native_getFaceFold(nativeInstance));
    }

    /**
     * Runs the base sync, then sync on each field in the same order as load, so a change that adds
     * or removes a field in load needs the same change here.
     */
    @Override
    public void sync() {
        // Base before fields, consistent with load and copyFrom.
        super.sync();
        eyeTrans.sync();
        eyeDistance.sync();
        eyeCorner.sync();
        eyelid.sync();
        eyeHeight.sync();
        eyeWidth.sync();
        eyeTilt.sync();
        smilingEyes.sync();
        innerCanthusAdj.sync();
        eyeSlender.sync();
        faceTrans.sync();
        faceWhittle.sync();
        faceSmaller.sync();
        faceNarrow.sync();
        faceShort.sync();
        faceWidth.sync();
        faceForehead.sync();
        faceTemple.sync();
        cheekBone.sync();
        jawTrans.sync();
        mandible.sync();
        squareJaw.sync();
        scaleAlaNasi.sync();
        shrinkNose.sync();
        noseLonger.sync();
        nasalTip.sync();
        nasalRoot.sync();
        mouthTrans.sync();
        philtrumWarp.sync();
        mouthBreadth.sync();
        upperLip.sync();
        lowerLip.sync();
        lipHeight.sync();
        comicMouthShapeM.sync();
        eyebrowsCompre.sync();
        eyebrowsHeight.sync();
        eyebrowsTilt.sync();
        eyebrowsDistance.sync();
        eyebrowsSize.sync();
        eyebrowsRidge.sync();
        thinUpperLip.sync();
        thinLowerLip.sync();
        outerEyeCorner.sync();
        innerEyeCorner.sync();
        chinImplants.sync();
        faceFold.sync();
    }

    /**
     * Copy constructor; builds new field objects from the source's fields through
     * MTEEParamDegree's copy constructor rather than reusing the source's references, so the two
     * instances hold distinct field objects.
     */
    public MTEEFaceliftParams(@NonNull MTEEFaceliftParams params) {
        // The base copy constructor runs first, as Java requires, and handles whatever state
        // MTEEBaseParams carries.
        super(params);
        // A new object built from the source's field, unlike copyFrom, which writes into an
        // existing one; both paths pair fields by name in the same order.
        eyeTrans = new MTEEParamDegree(params.eyeTrans);
        eyeDistance = new MTEEParamDegree(params.eyeDistance);
        eyeCorner = new MTEEParamDegree(params.eyeCorner);
        eyelid = new MTEEParamDegree(params.eyelid);
        eyeHeight = new MTEEParamDegree(params.eyeHeight);
        eyeWidth = new MTEEParamDegree(params.eyeWidth);
        eyeTilt = new MTEEParamDegree(params.eyeTilt);
        smilingEyes = new MTEEParamDegree(params.smilingEyes);
        innerCanthusAdj = new MTEEParamDegree(params.innerCanthusAdj);
        eyeSlender = new MTEEParamDegree(params.eyeSlender);
        faceTrans = new MTEEParamDegree(params.faceTrans);
        faceWhittle = new MTEEParamDegree(params.faceWhittle);
        faceSmaller = new MTEEParamDegree(params.faceSmaller);
        faceNarrow = new MTEEParamDegree(params.faceNarrow);
        faceShort = new MTEEParamDegree(params.faceShort);
        faceWidth = new MTEEParamDegree(params.faceWidth);
        faceForehead = new MTEEParamDegree(params.faceForehead);
        faceTemple = new MTEEParamDegree(params.faceTemple);
        cheekBone = new MTEEParamDegree(params.cheekBone);
        jawTrans = new MTEEParamDegree(params.jawTrans);
        mandible = new MTEEParamDegree(params.mandible);
        squareJaw = new MTEEParamDegree(params.squareJaw);
        scaleAlaNasi = new MTEEParamDegree(params.scaleAlaNasi);
        shrinkNose = new MTEEParamDegree(params.shrinkNose);
        noseLonger = new MTEEParamDegree(params.noseLonger);
        nasalTip = new MTEEParamDegree(params.nasalTip);
        nasalRoot = new MTEEParamDegree(params.nasalRoot);
        mouthTrans = new MTEEParamDegree(params.mouthTrans);
        philtrumWarp = new MTEEParamDegree(params.philtrumWarp);
        mouthBreadth = new MTEEParamDegree(params.mouthBreadth);
        upperLip = new MTEEParamDegree(params.upperLip);
        lowerLip = new MTEEParamDegree(params.lowerLip);
        lipHeight = new MTEEParamDegree(params.lipHeight);
        comicMouthShapeM = new MTEEParamDegree(params.comicMouthShapeM);
        eyebrowsCompre = new MTEEParamDegree(params.eyebrowsCompre);
        eyebrowsHeight = new MTEEParamDegree(params.eyebrowsHeight);
        eyebrowsTilt = new MTEEParamDegree(params.eyebrowsTilt);
        eyebrowsDistance = new MTEEParamDegree(params.eyebrowsDistance);
        eyebrowsSize = new MTEEParamDegree(params.eyebrowsSize);
        eyebrowsRidge = new MTEEParamDegree(params.eyebrowsRidge);
        thinUpperLip = new MTEEParamDegree(params.thinUpperLip);
        thinLowerLip = new MTEEParamDegree(params.thinLowerLip);
        outerEyeCorner = new MTEEParamDegree(params.outerEyeCorner);
        innerEyeCorner = new MTEEParamDegree(params.innerEyeCorner);
        chinImplants = new MTEEParamDegree(params.chinImplants);
        // Last assignment; all final fields must be set before the constructor returns, so leaving
        // any of them out here stops the class from compiling.
        faceFold = new MTEEParamDegree(params.faceFold);
    }

    /**
     * Each of these private native methods takes the parent handle and returns a long that
     * setNativeInstance passes straight to the matching field; they are called only from
     * setNativeInstance and carry no Java-side state.
     */
    private native long native_getEyeTrans(final long instance);

    private native long native_getEyeDistance(final long instance);

    private native long native_getEyeCorner(final long instance);

    private native long native_getEyelid(final long instance);

    private native long native_getEyeHeight(final long instance);

    private native long native_getEyeWidth(final long instance);

    private native long native_getEyeTilt(final long instance);

    private native long native_getSmilingEyes(final long instance);

    private native long native_getInnerCanthusAdj(final long instance);

    private native long native_getEyeSlender(final long instance);

    private native long native_getFaceTrans(final long instance);

    private native long native_getFaceWhittle(final long instance);

    private native long native_getFaceSmaller(final long instance);

    private native long native_getFaceNarrow(final long instance);

    private native long native_getFaceShort(final long instance);

    private native long native_getFaceWidth(final long instance);

    private native long native_getFaceForehead(final long instance);

    private native long native_getFaceTemple(final long instance);

    private native long native_getCheekBone(final long instance);

    /**
     * Part of the face-outline group of getters, which runs from native_getFaceTrans to
     * native_getSquareJaw in the same order as the matching fields and setNativeInstance lines.
     */
    private native long native_getJawTrans(final long instance);

    private native long native_getMandible(final long instance);

    private native long native_getSquareJaw(final long instance);

    private native long native_getScaleAlaNasi(final long instance);

    private native long native_getShrinkNose(final long instance);

    private native long native_getNoseLonger(final long instance);

    private native long native_getNasalTip(final long instance);

    private native long native_getNasalRoot(final long instance);

    private native long native_getMouthTrans(final long instance);

    private native long native_getPhiltrumWarp(final long instance);

    private native long native_getMouthBreadth(final long instance);

    private native long native_getUpperLip(final long instance);

    private native long native_getLowerLip(final long instance);

    private native long native_getLipHeight(final long instance);

    /**
     * Paired with comicMouthShapeM; its result goes only to that field's setNativeInstance call,
     * like every other getter in this list.
     */
    private native long native_getComicMouthShapeM(final long instance);

    private native long native_getEyebrowsCompre(final long instance);

    private native long native_getEyebrowsHeight(final long instance);

    private native long native_getEyebrowsTilt(final long instance);

    private native long native_getEyebrowsDistance(final long instance);

    private native long native_getEyebrowsSize(final long instance);

    private native long native_getEyebrowsRidge(final long instance);

    private native long native_getThinUpperLip(final long instance);

    private native long native_getThinLowerLip(final long instance);

    private native long native_getOuterEyeCorner(final long instance);

    private native long native_getInnerEyeCorner(final long instance);

    private native long native_getChinImplants(final long instance);

    /**
     * Last native getter, paired with faceFold; a new adjustment needs its own getter declared
     * here and a matching call in setNativeInstance, otherwise its field never receives a handle.
     */
    private native long native_getFaceFold(final long instance);
}
