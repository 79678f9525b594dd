/*
 * Builds the default list of detector factories by trying to construct each of 28 factory classes
 * in turn. Each create method wraps one constructor call in a catch of Throwable, logs a warning
 * under the tag "CreateInstance" on failure and returns null. createDefaultDetectors passes every
 * result through addIfNotNull, which drops the nulls, so the list holds only the factories that
 * were built. No state is kept between calls, and each call constructs fresh factory instances.
 */
package ai.util;

import com.renvozo.library.media.camera.detector.anchorgeneration.MTAnchorGenerationDetectorFactory;
import com.renvozo.library.media.camera.detector.animal.MTAnimalDetectorFactory;
import com.renvozo.library.media.camera.detector.body.MTBodyDetectorFactory;
import com.renvozo.library.media.camera.detector.velnevio.MTVelneVioDetectorFactory;
import com.renvozo.library.media.camera.detector.cg.MTCgStyleDetectorFactory;
import com.renvozo.library.media.camera.detector.csketch.MTCSketchDetectorFactory;
import com.renvozo.library.media.camera.detector.densehair.MTDenseHairDetectorFactory;
import com.renvozo.library.media.camera.detector.dl3d.MTDL3DDetectorFactory;
import com.renvozo.library.media.camera.detector.eyelid.MTEyelidRealtimeDetectorFactory;
import com.renvozo.library.media.camera.detector.face.MTFaceDetectorFactory;
import com.renvozo.library.media.camera.detector.food.MTFoodDetectorFactory;
import com.renvozo.library.media.camera.detector.hair.MTHairDetectorFactory;
import com.renvozo.library.media.camera.detector.hand.MTHandDetectorFactory;
import com.renvozo.library.media.camera.detector.imagerecognition.MTImageRecognitionDetectorFactory;
import com.renvozo.library.media.camera.detector.instancesegment.MTInstanceSegmentDetectorFactory;
import com.renvozo.library.media.camera.detector.makeup.MTMakeupDetectorFactory;
import com.renvozo.library.media.camera.detector.materialtracking.MTMaterialTrackingDetectorFactory;
import com.renvozo.library.media.camera.detector.ornament.MTOrnamentDetectorFactory;
import com.renvozo.library.media.camera.detector.portraitinpainting.MTPortraitInpaintingDetectorFactory;
import com.renvozo.library.media.camera.detector.sceneryboundaryline.MTSceneryBoundaryLineDetectorFactory;
import com.renvozo.library.media.camera.detector.segment.MTSegmentDetectorFactory;
import com.renvozo.library.media.camera.detector.shoulder.MTShoulderDetectorFactory;
import com.renvozo.library.media.camera.detector.skin.MTSkinDetectorFactory;
import com.renvozo.library.media.camera.detector.skinbcc.MTSkinBCCDetectorFactory;
import com.renvozo.library.media.camera.detector.skinmicro.MTSkinMicroDetectorFactory;
import com.renvozo.library.media.camera.detector.teeth.MTTeethDetectorFactory;
import com.renvozo.library.media.camera.detector.threedface.MT3DFaceDetectorFactory;
import com.renvozo.library.media.camera.detector.wrinkle.MTWrinkleDetectorFactory;

import app.ai.engine.detector.DetectorFactory;
import app.camera.util2.CameraLog;

import java.util.ArrayList;

public class DetectorFactories {
    /**
     * Returns a new list of between 0 and 28 factories, never null. Positions follow this call
     * order, not the order the create methods are declared below, and a failed factory shifts
     * every later one forward: with the 3D face factory absent, the face factory moves from index
     * 7 to index 6.
     */
    public static ArrayList<DetectorFactory> createDefaultDetectors() {
        // Factories whose detector module is missing at runtime come back as null and are skipped
        ArrayList<DetectorFactory> factoryList = new ArrayList();
        addIfNotNull(factoryList, create3DFaceDetector());
        addIfNotNull(factoryList, createAnchorGenerationDetector());
        addIfNotNull(factoryList, createAnimalDetector());
        addIfNotNull(factoryList, createBodyDetector());
        addIfNotNull(factoryList, createVelneVioDetector());
        addIfNotNull(factoryList, createCSketchDetector());
        addIfNotNull(factoryList, createDL3DDetector());
        addIfNotNull(factoryList, createFaceDetector());
        addIfNotNull(factoryList, createFoodDetector());
        addIfNotNull(factoryList, createHairDetector());
        addIfNotNull(factoryList, createHandDetector());
        addIfNotNull(factoryList, createImageRecognitionDetector());
        addIfNotNull(factoryList, createInstanceSegmentDetector());
        addIfNotNull(factoryList, createMakeupDetector());
        addIfNotNull(factoryList, createMaterialTrackingDetector());
        addIfNotNull(factoryList, createOrnamentDetector());
        addIfNotNull(factoryList, createPortraitInpaintingDetector());
        addIfNotNull(factoryList, createSceneryBoundaryLineDetector());
        addIfNotNull(factoryList, createSegmentDetector());
        addIfNotNull(factoryList, createShoulderDetector());
        addIfNotNull(factoryList, createSkinDetector());
        addIfNotNull(factoryList, createSkinBCCDetector());
        addIfNotNull(factoryList, createSkinMicroDetector());
        addIfNotNull(factoryList, createTeethDetector());
        addIfNotNull(factoryList, createWrinkleDetector());
        addIfNotNull(factoryList, createCgStyleDetector());
        addIfNotNull(factoryList, createDenseHairDetector());
        addIfNotNull(factoryList, createEyelidDetector());
        // Each call builds its own list, so a caller may add or remove entries without affecting
        // what later calls return.
        return factoryList;
    }

    /**
     * Appends detectorFactory to the end of detectorFactories unless it is null, changing the list
     * in place. Duplicates are not checked, so passing the same factory twice adds it twice.
     */
    public static void addIfNotNull(ArrayList<DetectorFactory> detectorFactories,
        DetectorFactory detectorFactory) {
        if (detectorFactory != null) {
            detectorFactories.add(detectorFactory);
        }
    }

    /**
     * Builds the skin detector factory, which is added 21st in the default order, directly before
     * the skin BCC and skin micro factories.
     */
    public static DetectorFactory createSkinDetector() {
        try {
            return new MTSkinDetectorFactory();
        } catch (Throwable e) {
            // Catching Throwable rather than Exception is what absorbs a NoClassDefFoundError,
            // which is an Error, so a failed class resolution ends in a warning instead of a
            // crash.
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/skin/MTSkinDetectorFactory");
            // Null tells addIfNotNull to leave this detector out of the default list.
            return null;
        }
    }

    /**
     * Builds the skin micro factory, added 23rd by default; like every create method here it is
     * public, so one factory can be built without the whole list.
     */
    public static DetectorFactory createSkinMicroDetector() {
        try {
            return new MTSkinMicroDetectorFactory();
        } catch (Throwable e) {
            // The warning text is fixed and does not include the caught throwable, so any failure
            // in this constructor is logged with the same message.
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/skinmicro/MTSkinMicroDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the teeth factory, added 24th by default; nothing is cached, so each call tries the
     * constructor again and logs again on failure.
     */
    public static DetectorFactory createTeethDetector() {
        try {
            return new MTTeethDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/teeth/MTTeethDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the wrinkle factory, added 25th by default, directly after the teeth factory.
     */
    public static DetectorFactory createWrinkleDetector() {
        try {
            return new MTWrinkleDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/wrinkle/MTWrinkleDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the 3D face factory, which is added first, so when it is built it always sits at
     * index 0 of the default list.
     */
    public static DetectorFactory create3DFaceDetector() {
        try {

            return new MT3DFaceDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/threedface/MT3DFaceDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the anchor generation factory, added second; it lands at index 1 only when the 3D
     * face factory was also built, otherwise at index 0.
     */
    public static DetectorFactory createAnchorGenerationDetector() {
        try {
            return new MTAnchorGenerationDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/anchorgeneration/MTAnchorGenerationDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the animal factory, third in the default order; a failure here leaves every later
     * factory one index lower.
     */
    public static DetectorFactory createAnimalDetector() {
        try {
            return new MTAnimalDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/animal/MTAnimalDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the body factory, fourth in the default order; an ExceptionInInitializerError from
     * the class's static setup is caught here as well, since it is also a Throwable.
     */
    public static DetectorFactory createBodyDetector() {
        try {
            return new MTBodyDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/body/MTBodyDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the VelneVio factory, fifth in the default order, between the body and CSketch
     * factories.
     */
    public static DetectorFactory createVelneVioDetector() {
        try {
            return new MTVelneVioDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/velnevio/MTVelneVioDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the CSketch factory, sixth in the default order.
     */
    public static DetectorFactory createCSketchDetector() {
        try {
            return new MTCSketchDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/csketch/MTCSketchDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the CgStyle factory; it is declared among the early methods here but added 26th,
     * after the wrinkle factory.
     */
    public static DetectorFactory createCgStyleDetector() {
        try {
            return new MTCgStyleDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/cg/MTCgStyleDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the DL3D factory, seventh in the default order, directly before the face factory.
     */
    public static DetectorFactory createDL3DDetector() {
        try {
            return new MTDL3DDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/dl3d/MTDL3DDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the dense hair factory, added 27th, apart from the hair factory that is added tenth.
     */
    public static DetectorFactory createDenseHairDetector() {
        try {
            return new MTDenseHairDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/densehair/MTDenseHairDetectorFactory");
            return null;
        }
    }
    /**
     * Builds MTEyelidRealtimeDetectorFactory, the only factory class whose name differs from its
     * create method's; it is added last, 28th.
     */
    public static DetectorFactory createEyelidDetector() {
        try {
            return new MTEyelidRealtimeDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/eyelid/MTEyelidRealtimeDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the face factory, eighth in the default order, so at index 7 when all seven earlier
     * factories were built.
     */
    public static DetectorFactory createFaceDetector() {
        try {
            return new MTFaceDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/face/MTFaceDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the food factory, ninth in the default order.
     */
    public static DetectorFactory createFoodDetector() {
        try {
            return new MTFoodDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/food/MTFoodDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the hair factory, tenth in the default order.
     */
    public static DetectorFactory createHairDetector() {
        try {
            return new MTHairDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/hair/MTHairDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the hand factory, 11th in the default order.
     */
    public static DetectorFactory createHandDetector() {
        try {
            return new MTHandDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/hand/MTHandDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the image recognition factory, 12th in the default order.
     */
    public static DetectorFactory createImageRecognitionDetector() {
        try {
            return new MTImageRecognitionDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/imagerecognition/MTImageRecognitionDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the instance segment factory, 13th by default, separate from the segment factory
     * added 19th.
     */
    public static DetectorFactory createInstanceSegmentDetector() {
        try {
            return new MTInstanceSegmentDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/instancesegment/MTInstanceSegmentDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the makeup factory, 14th in the default order.
     */
    public static DetectorFactory createMakeupDetector() {
        try {
            return new MTMakeupDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/makeup/MTMakeupDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the material tracking factory, 15th in the default order.
     */
    public static DetectorFactory createMaterialTrackingDetector() {
        try {
            return new MTMaterialTrackingDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/materialtracking/MTMaterialTrackingDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the ornament factory, 16th in the default order.
     */
    public static DetectorFactory createOrnamentDetector() {
        try {
            return new MTOrnamentDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/ornament/MTOrnamentDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the portrait inpainting factory, 17th in the default order.
     */
    public static DetectorFactory createPortraitInpaintingDetector() {
        try {
            return new MTPortraitInpaintingDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/portraitinpainting/MTPortraitInpaintingDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the scenery boundary line factory, 18th in the default order.
     */
    public static DetectorFactory createSceneryBoundaryLineDetector() {
        try {
            return new MTSceneryBoundaryLineDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/sceneryboundaryline/MTSceneryBoundaryLineDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the segment factory, 19th in the default order.
     */
    public static DetectorFactory createSegmentDetector() {
        try {
            return new MTSegmentDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/segment/MTSegmentDetectorFactory");
            return null;
        }
    }
    /**
     * Builds the shoulder factory, 20th by default, directly before the skin factory.
     */
    public static DetectorFactory createShoulderDetector() {
        try {
            return new MTShoulderDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/shoulder/MTShoulderDetectorFactory");
            return null;
        }
    }

    /**
     * Builds the skin BCC factory; it is declared last here but added 22nd, between the skin and
     * skin micro factories.
     */
    public static DetectorFactory createSkinBCCDetector() {
        try {
            return new MTSkinBCCDetectorFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/skinbcc/MTSkinBCCDetectorFactory");
            return null;
        }
    }
}
