/*
 * Holds the output of each AI engine module in its own public field, from face and segmentation
 * through wrinkle detection. A field stays null until something assigns it, and nothing here fills
 * or checks the fields. clone gives a shallow copy, so the copy and the original share each module
 * result object. Reassigning a field in one leaves the other alone, but changing data inside a
 * shared result shows in both.
 */
package com.renvozo.mtlab.MTAiInterface;

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult;
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyResult;
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalResult;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairResult;
import com.renvozo.mtlab.MTAiInterface.MTFoodModule.MTFoodResult;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;
import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentResult;
import com.renvozo.mtlab.MTAiInterface.MTMakeupModule.MTMakeupResult;
import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialResult;
import com.renvozo.mtlab.MTAiInterface.MTOrnamentModule.MTOrnamentResult;
import com.renvozo.mtlab.MTAiInterface.MTSceneryBoundaryLineModule.MTSceneryBoundaryLineResult;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule.MTSkinBCCResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinMicroModule.MTSkinMicroResult;
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioResult;
import com.renvozo.mtlab.MTAiInterface.MTAnchorGenerationModule.MTAnchorGenerationResult;
import com.renvozo.mtlab.MTAiInterface.MTCsketchModule.MTCsketchResult;
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairResult;
import com.renvozo.mtlab.MTAiInterface.MTPortraitInpaintingModule.MTPortraitInpaintingResult;
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethResult;
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionRTResult;
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionResult;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAiEngineResult implements Cloneable {
    /**
     * Null by default, like every field of this class, so readers must check before use.
     */
    public MTFaceResult faceResult;
    public MTSegmentResult segmentResult;
    public MTHandResult handResult;
    public MTBodyResult bodyResult;
    public MTAnimalResult animalResult;
    /**
     * Holds the 2.5D and 3D reconstruction arrays of MT3DFaceResult, which a clone also shares.
     */
    public MT3DFaceResult threeDFaceResult;
    public MTHairResult hairResult;
    public MTFoodResult foodResult;
    public MTCgStyleResult cgStyleResult;
    public MTDL3DResult dl3dResult;
    public MTEyelidRealtimeResult eyelidRealtimeResult;
    public MTImageRecognitionResult imageRecognitionResult;
    public MTInstanceSegmentResult instanceSegmentResult;
    public MTMakeupResult makeupResult;
    public MTMaterialResult materialResult;
    public MTOrnamentResult ornamentResult;
    public MTSceneryBoundaryLineResult sceneryBoundaryLineResult;
    public MTShoulderResult shoulderResult;
    public MTSkinResult skinResult;
    public MTSkinBCCResult skinBCCResult;
    public MTSkinMicroResult skinMicroResult;
    public MTVelneVioResult velneVioResult;
    public MTAnchorGenerationResult anchorGenerationResult;
    public MTCsketchResult csketchResult;
    public MTDenseHairResult denseHairResult;
    public MTPortraitInpaintingResult portraitInpaintingResult;
    public MTTeethResult teethResult;
    /**
     * Two separate wrinkle fields with different result types; setting one does not fill the
     * other.
     */
    public MTWrinkleDetectionResult wrinkleDetectionResult;
    public MTWrinkleDetectionRTResult wrinkleDetectionRTResult;

    /** A shallow copy: the copy holds the same module results. */
    @Override
    public MTAiEngineResult clone() {
        // super.clone copies every field reference in one step, so new fields are copied without
        // changing this method.
        try {
            return (MTAiEngineResult) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable, because Object.clone throws
            // CloneNotSupportedException only without it; wrapping it in AssertionError keeps
            // clone free of a checked exception.
            throw new AssertionError(e);
        }
    }
}
