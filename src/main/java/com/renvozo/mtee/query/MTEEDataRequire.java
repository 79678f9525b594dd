/*
 * Lists what the loaded effects need per frame, as public flags plus an eyelid model type and a
 * field-of-view angle. load passes this object to the native side, which fills its fields from the
 * given engine handle, and callers read the fields afterwards.
 */
package com.renvozo.mtee.query;

import androidx.annotation.RestrictTo;

/**
 * What the loaded effects ask the app to feed them (face data and its additions, masks, hand,
 * body, AR data, source images). load reads every flag from the engine.
 */
public class MTEEDataRequire implements Cloneable {

    /**
     * Each flag is false until load sets it.
     */
    public boolean requireARFaceMesh;
    public boolean requireARInstantPlacement;
    public boolean requireARLightEstimate;
    public boolean requireARPlaneAnchor;
    public boolean requireARPointCloud;
    public boolean requireARWorldTracking;
    public boolean requireAnimalData;
    public boolean requireBodyAdditionContour;
    public boolean requireBodyAdditionHuman;
    public boolean requireBodyAdditionJoint;
    public boolean requireBodyMask;
    public boolean requireCG;
    public boolean requireClothMask;
    public boolean requireCompactBeautyData;
    public boolean requireFace2DBackgroundReconstructorData;
    public boolean requireFace2DReconstructorV1Data;
    public boolean requireFace2DReconstructorV2Data;
    public boolean requireFace3DReconstructorData;
    public boolean requireFaceDL3DData;
    public boolean requireFaceDL3DDataAdditionBlendShapeFactor;
    public boolean requireFaceDL3DDataAdditionMesh;
    public boolean requireFaceDL3DDataAdditionPosEstimator;
    public boolean requireFaceDL3DDataAdditionRigging;
    public boolean requireFaceData;
    public boolean requireFaceDataAddition3DFA;
    public boolean requireFaceDataAddition3DFAMesh;
    public boolean requireFaceDataAdditionAge;
    public boolean requireFaceDataAdditionEar;
    public boolean requireFaceDataAdditionEmotion;
    public boolean requireFaceDataAdditionEyelid;
    public boolean requireFaceDataAdditionFaceMask;
    public boolean requireFaceDataAdditionGender;
    public boolean requireFaceDataAdditionHead;
    public boolean requireFaceDataAdditionMouthMask;
    public boolean requireFaceDataAdditionNeck;
    public boolean requireFaceDataAdditionPosEstimator;
    public boolean requireFaceNeckLineMask;
    public boolean requireHairMask;
    public boolean requireHandData;
    public boolean requireHandDataAdditionPose;
    public boolean requireHeadMask;
    public boolean requireNailsData;
    public boolean requireShoulderData;
    public boolean requireSkinMask;
    public boolean requireSkyMask;
    public boolean requireSourceColorImage;
    public boolean requireSourceGrayImage;
    public boolean requireTouchListener;
    public boolean requireVelneVio;
    /**
     * The int and float fields start at 0 until load fills them.
     */
    public int requireEyelidRealtimeModelType;
    public float requireFace3DReconstructorDataAdditionFovAngle;

    /** The native handle is supplied on each call and not stored. Every field is overwritten. */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long nativeInstance) {
        // Writes into this object rather than returning a new one, so a reference kept elsewhere
        // sees the new values; clone first to keep a snapshot.
        native_load(nativeInstance, this);
    }

    /**
     * Every field is a primitive, so the shallow copy from Object.clone is fully independent of
     * this object.
     */
    @Override
    public MTEEDataRequire clone() throws CloneNotSupportedException {
        return (MTEEDataRequire) super.clone();
    }

    /**
     * Bound to the app's native library; calling load before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native void native_load(long nativeInstance, MTEEDataRequire out);
}
