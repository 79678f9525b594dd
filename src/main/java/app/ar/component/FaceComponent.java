/*
 * Turns face-data requirements into detector option masks and copies each kind of detector result
 * into engine data objects, which it passes to the engine through setNativeData. buildRequireFlags
 * runs first. It stores the requirement, returns the face-detection bit mask, and keeps separate
 * DL3D, 2D-reconstruction and 3D-reconstruction masks in volatile fields. The detector callbacks
 * detectFace, processDl3d and processThreeDFace later OR those stored masks into each frame's
 * option objects. The matching set...Result callbacks read requireData to decide which parts of
 * each result to copy. Result holder objects are kept in fields and are reset and refilled for
 * each new result rather than recreated.
 */
package app.ar.component;

import androidx.annotation.Nullable;

import com.renvozo.mtee.data.MTEEFace2DReconstructorData;
import com.renvozo.mtee.data.MTEEFace3DReconstructorData;
import com.renvozo.mtee.data.MTEEFaceDL3DReconstructorData;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFace2D;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFace3D;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceOption;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3D;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DOption;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTFaceDL3D;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.nio.ByteBuffer;

import app.ai.engine.component.DetectorFrameState;
import app.camera.util2.CameraLog;
import app.detector.face3d.node.ThreeDFaceNodesReceiver;
import app.hub.dl3d.component.Dl3dNodesReceiver;
import app.state.AppState;
import ai.face.detector.FaceNodesReceiver;
import effect.params.DataRegistry;
import effect.params.EngineParams;
import engine.render.support.DisplayRotation;

/**
 * Receives results from three detector paths: 2D face, DL3D and 3D-face reconstruction. All of
 * them read the shared requireData, which stays null until buildRequireFlags has run.
 */
public class FaceComponent extends BaseArComponent implements FaceNodesReceiver, Dl3dNodesReceiver, ThreeDFaceNodesReceiver {
	/**
	 * Holds the requirement last passed to buildRequireFlags. isDl3dReady and
	 * shouldDetectThreeDFace treat a null value as nothing requested.
	 */
	public MTEEDataRequire requireData = null;
	/**
	 * Holders for the latest DL3D, 2D reconstruction (V1, V2, background) and 3D reconstruction
	 * results. Each is created on its first result and reset before being refilled on later ones.
	 */
	public MTEEFaceDL3DReconstructorData dl3dData = null;
	public MTEEFace2DReconstructorData face2dV1Data = null;
	public MTEEFace2DReconstructorData face2dV2Data = null;
	public MTEEFace2DReconstructorData face2dBackgroundData = null;
	public MTEEFace3DReconstructorData face3dData = null;

	@Override
	public boolean isTracking() {
		// Derives tracking from the mask returned by getRequireFlags; a zero mask counts as not
		// tracking.
		return getRequireFlags() != 0;
	}

	@Override
	public String getComponentName() {
		return "EEFaceComponent";
	}

	@Override
	public long buildRequireFlags(MTEEDataRequire requirement) {
		// Stored first, so the detector callbacks that read this field work from the same
		// requirement the returned bits were built from.
		requireData = requirement;
		long option = 0;
		EngineParams bc = getBodyConfig();
		// Base face detection is switched on by any of three triggers: explicit face data, the
		// sound check on the requirement, or the neck-line mask.
		final boolean require = requirement.requireFaceData ||
				SoundManager.requiresFaceData(requirement) ||
				requirement.requireFaceNeckLineMask;
		// The base value is assigned rather than ORed, which gives the same result because option
		// is still zero at this point.
		if (require) {
			// face detection option bits
			option = 4294967299L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_FACE");
			}
		}

		// Each flag below ORs in its own bit, so flags combine. For example, ear plus gender adds
		// 0x400 | 0x10 = 0x410 to the mask.
		if (requirement.requireFaceDataAddition3DFA) {
			option |= 0x400000000L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_DL3D");
			}
		}

		if (requirement.requireFaceDataAdditionAge) {
			// The age bit is not a literal; it comes from the body configuration returned by
			// getBodyConfig.
			option |= bc.getOptionAgeFlag();
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_AGE");
			}
		}
		if (requirement.requireFaceDataAdditionEar) {
			option |= 0x400L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_EAR");
			}
		}
		if (requirement.requireFaceDataAdditionEmotion) {
			option |= 0x800L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_EMOTION");
			}
		}
		if (requirement.requireFaceDataAdditionGender) {
			option |= 0x10L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_GENDER");
			}
		}
		if (requirement.requireFaceDataAdditionEyelid) {
			option |= 0x100L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_EYELID");
			}
		}
		if (requirement.requireFaceDataAdditionMouthMask) {
			option |= 0x8000L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_REFINE_MOUTH");
			}
		}
		if (requirement.requireFaceDataAdditionNeck) {
			option |= 0x1000L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_NECK");
			}
		}
		if (requirement.requireFaceDataAdditionPosEstimator) {
			option |= 4L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTFaceOption.MT_FACE_ENABLE_POSEESTIMATION");
			}
		}
		// The head and face-mask bits are added without the debug logging the other flags get.
		if (requirement.requireFaceDataAdditionHead) {
			option |= 0x800000000L;
		}
		//FACE_MASK
		if (requirement.requireFaceDataAdditionFaceMask) {
			option |= 0x8000000000L;
		}

		// These three masks are built in locals and written to the volatile fields only at the
		// end, so each field is written once with its finished value.
		long face2dOption = 0;
		long face3dOption = 0;
		// Any of the four reconstruction outputs sets the base 3D-face bit 1. This is the same
		// condition that shouldDetectThreeDFace checks.
		if (requirement.requireFace2DReconstructorV1Data || requirement.requireFace2DReconstructorV2Data || requirement.requireFace2DBackgroundReconstructorData || requirement.requireFace3DReconstructorData) {
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MT3DFaceOption.MT_3DFACE_ENABLE_3DFACE_2D");
			}
			face3dOption = 1L;
		}
		// face2dOption collects one bit per 2D variant: V1 = 1, V2 = 2, background = 4. Requesting
		// V1 plus background gives 1 | 4 = 5.
		if (requirement.requireFace2DReconstructorV1Data) {
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: option.Reconstruct2DMode |= MT3DFaceOption.MT_FACE_25D_V1");
			}
			face2dOption = 1L;
		}
		if (requirement.requireFace2DReconstructorV2Data) {
			face2dOption |= 2L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: option.Reconstruct2DMode |= MT3DFaceOption.MT_FACE_25D_V2");
			}
		}
		if (requirement.requireFace2DBackgroundReconstructorData) {
			face2dOption |= 4L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MT3DFaceOption.MT_FACE_2D_BACKGROUND");
			}
		}
		// Full 3D reconstruction adds bit 2 on top of the base bit, so face3dOption becomes 1 | 2
		// = 3.
		if (requirement.requireFace3DReconstructorData) {
			face3dOption |= 2L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MT3DFaceOption.MT_3DFACE_ENABLE_3DFACE_3D");
			}
		}

		// DL3D mask: mesh = 2, the network pass = 1 (wanted by either pose estimation or
		// blend-shape factors), rigging = 0x10. Mesh plus rigging gives 0x12.
		long dl3dOption = 0;
		if (requirement.requireFaceDL3DDataAdditionMesh) {
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTDL3DOption.MT_DL3D_ENABLE_MESH");
			}
			dl3dOption = 2L;
		}
		if (requirement.requireFaceDL3DDataAdditionPosEstimator || requirement.requireFaceDL3DDataAdditionBlendShapeFactor) {
			dl3dOption |= 1L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTDL3DOption.MT_DL3D_ENABLE_NET");
			}
		}
		if (requirement.requireFaceDL3DDataAdditionRigging) {
			dl3dOption |= 0x10L;
			if (CameraLog.isEnabled()) {
				logDebug("[AIEngine]aiEngine add option flag: MTDL3DOption.MT_DL3D_ENABLE_RIGGING");
			}
		}

		this.dl3dOption = dl3dOption;
		this.face2dOption = face2dOption;
		this.face3dOption = face3dOption;

		// Only the face mask is returned. The other three masks reach the detectors through
		// processDl3d and processThreeDFace.
		return option;
	}

	@Override
	public void onStart() {
		// Runs the base start-up first, then pushes the current face data object to the engine if
		// one exists.
		super.onStart();
		// push face data that may already have been filled
		MTEEFaceData faceData = getFaceData();
		if (faceData != null) {
            getEngine().setNativeData(faceData);
        }
	}

	@Override
	public void onReset() {
		// Clears the face data object in place; setFaceResult later refills the object that
		// getFaceData returns.
		getFaceData().reset();
	}

	/**
	 * Written by buildRequireFlags and read in detector callbacks. Declaring it volatile makes the
	 * latest write visible to the reading thread.
	 */
	public volatile long dl3dOption;

	@Override
	public void processDl3d(MTDL3DOption option, DetectorFrameState state) {
		// ORs rather than assigns, so bits already present in this frame's DL3D option are kept.
		option.option |= dl3dOption;
	}

	@Override
	public boolean isDl3dReady() {
		// Reports no DL3D work until buildRequireFlags has stored a requirement.
		if (requireData == null) return false;
		return requireData.requireFaceDL3DData;
	}

	@Override
	public void setDl3dResult(MTDL3DResult dl3dResult) {
		// A missing result or missing face array leaves the DL3D data pushed earlier untouched.
		if(dl3dResult == null || dl3dResult.dl3ds == null)
			return;
		
		// Reuses the holder across results; reset clears the previous contents before the new face
		// count is set.
		if (dl3dData == null)
			dl3dData = new MTEEFaceDL3DReconstructorData();
		else
			dl3dData.reset();

		// The face count is set before any per-index write, and those writes use indices 0 to
		// count - 1.
		dl3dData.setFaceCount(dl3dResult.dl3ds.length);
		for(int i=0;i<dl3dResult.dl3ds.length;i++){
			MTDL3D dl3d = dl3dResult.dl3ds[i];
			dl3dData.setFaceID(i,dl3d.nFaceID);

			// A face is marked as having DL3D data if either its mesh or its network result is
			// present. A face with neither keeps only its ID.
			if(dl3d.dl3dMeshResult != null){
				dl3dData.setHasFaceDL3DReconstructorData(i, true);
				dl3dData.setMeshDataWithCopy(i, dl3d.dl3dMeshResult.nVertex, dl3d.dl3dMeshResult.pVertices,dl3d.dl3dMeshResult.pVerticesTexture,dl3d.dl3dMeshResult.nTriangle,dl3d.dl3dMeshResult.pTriangles);
			}

			if(dl3d.dl3dNetResult != null){
				dl3dData.setHasFaceDL3DReconstructorData(i, true);
				dl3dData.setMatrixDataWithCopy(i,dl3d.dl3dNetResult.fEuler,dl3d.dl3dNetResult.fGLMVP,dl3d.dl3dNetResult.fRotation,dl3d.dl3dNetResult.fTranslation,dl3d.dl3dNetResult.fProjection);
				dl3dData.setExpressionWithCopy(i,dl3d.dl3dNetResult.fIndentity,dl3d.dl3dNetResult.fExpression,dl3d.dl3dNetResult.fExpressionFlag, dl3d.dl3dNetResult.fExpressionBlendshape);
			}
		}
		// Pushed once after every face is filled.
		getEngine().setNativeData(dl3dData);	
	}
	
	/**
	 * Copies one face detection result into the engine face data object, face by face, and returns
	 * that object. It returns null when the result or its face array is null. The shared point
	 * arrays act as scratch buffers: each is reused while its length equals twice the current
	 * point count, and replaced by a new local array otherwise.
	 */
	public static MTEEFaceData fillFaceData(
			@Nullable MTFaceResult faceResult, 
			MTEEFaceData faceData, 
			MTEEDataRequire requireData,
			float[] sharedNeckPoints,
			float[] sharedLeftEarPoints,
			float[] sharedRightEarPoints, 
			float[] sharedFacePoints,
			float[] sharedHeadPoints) {
		if(faceResult == null || faceResult.faces == null){
			return null;
		}
		
		// A null target falls back to the registry's MTEEFaceData instance.
		MTEEFaceData fd = faceData;
		if(fd == null){
			fd = DataRegistry.getInstance().getData(MTEEFaceData.class);
		}
		
		// The count may be zero; then the loop writes nothing and only the count changes.
		int count = faceResult.faces.length;
		fd.setFaceCount(count);
		float[] neckPoints = sharedNeckPoints;
		float[] leftEarPoints = sharedLeftEarPoints;
		float[] rightEarPoints = sharedRightEarPoints; 
		float[] facePoints = sharedFacePoints;
		float[] headPoints = sharedHeadPoints;
		
		for (int i = 0; i < count; ++i) {
			MTFace f = faceResult.faces[i];
			
			// Gender, age, neck and mouth mask are copied only when requested. The fields after
			// them are copied whenever the detector produced them.
			if(requireData != null && requireData.requireFaceDataAdditionGender){
				// Both scores must be positive. A female score above 0.3 maps to 2 and anything
				// else maps to 1, so scores of 0.6 male and 0.4 female give 2, while 0.8 and 0.2
				// give 1.
				if(f.gender != null && f.gender.maleScore > 0
						&& f.gender.femaleScore > 0 
						&& f.gender.maleScore >= 0 
						&& f.gender.femaleScore >= 0){
					if(f.gender.femaleScore > 0.3f){
						fd.setGender(i, 2);
					}else{
						fd.setGender(i, 1);
					}
				}
			}
			
			if(requireData != null && requireData.requireFaceDataAdditionAge){
				if(f.age != null && f.age.score > 0){
					// Age is written only with a positive score and a non-negative value. The
					// child flag is normalized through DisplayRotation.normalizeFlag and written
					// with it.
					if(f.age.value >= 0){
						fd.setAge(i, f.age.value);
						fd.setChild(i, DisplayRotation.normalizeFlag(f.age.child_age));
					}
				}
			}
			if(requireData != null && requireData.requireFaceDataAdditionNeck){
				if(f.neckBounds != null){
					fd.setNeckRect(i, f.neckBounds.left, f.neckBounds.top, f.neckBounds.width(), f.neckBounds.height());
				}
				
				if(f.neckPoints != null){
					// Points are flattened as x, y pairs, so three neck points become [x0, y0, x1,
					// y1, x2, y2]. The array is reallocated only when that length changes.
					if(neckPoints == null || neckPoints.length != f.neckPoints.length * 2) {
						neckPoints = new float[f.neckPoints.length * 2];
					}
					for(int m=0; m<f.neckPoints.length; ++m){
						neckPoints[m*2] = f.neckPoints[m].x;
						neckPoints[m*2+1] = f.neckPoints[m].y;
					}
					fd.setNeckPoints(i, neckPoints);
				}
			}
			if(requireData != null && requireData.requireFaceDataAdditionMouthMask){
				// The mouth mask is set only when its width and height are both nonzero. The full
				// image size and orientation from the result are passed with it.
				if(f.lipMask != null && f.lipMaskData != null && f.maskWidth != 0 && f.maskHeight != 0){
					fd.SetSegmentMouthMaskInfo(i, f.lipMaskData, f.maskWidth, f.maskHeight, f.maskMatrix, faceResult.size.width, faceResult.size.height, faceResult.orientation);
				}
			}
			// The face rect is passed as left, top, width and height, not as right and bottom
			// edges.
			if(f.faceBounds != null){
				fd.setFaceRect(i, f.faceBounds.left, f.faceBounds.top, f.faceBounds.width(), f.faceBounds.height());
			}
			
			fd.setFaceID(i, f.ID);

			if(f.eyelid != null){
				fd.setEyeLid(i, f.eyelid.left.top, f.eyelid.right.top);
			}
			
			// Ears store their point count first, then a flattened x, y array built the same way
			// as the neck points.
			if(f.leftEarPoints != null){
				fd.setLeftEarPoint2D(i, f.leftEarPoints.length);
				
				if(leftEarPoints == null || leftEarPoints.length != f.leftEarPoints.length * 2) {
					leftEarPoints = new float[f.leftEarPoints.length * 2];
				}
				for(int m=0; m<f.leftEarPoints.length; ++m){
					leftEarPoints[m*2] = f.leftEarPoints[m].x;
					leftEarPoints[m*2+1] = f.leftEarPoints[m].y;
				}
				
				fd.setLeftEarLandmark2D(i, leftEarPoints);
			}
		
			if(f.rightEarPoints != null){
				fd.setRightEarPoint2D(i, f.rightEarPoints.length);
				if(rightEarPoints == null || rightEarPoints.length != f.rightEarPoints.length * 2) {
					rightEarPoints = new float[f.rightEarPoints.length * 2];
				}
					
				for(int m=0; m<f.rightEarPoints.length; ++m){
					rightEarPoints[m*2] = f.rightEarPoints[m].x;
					rightEarPoints[m*2+1] = f.rightEarPoints[m].y;
				}
				
				fd.setRightEarLandmark2D(i, rightEarPoints);
			}
			
			// The landmark count is recorded before the flattened landmarks; for example, 2 points
			// fill a 4-float array.
			if(f.facePoints != null){
				final int pointLen = f.facePoints.length;
				fd.setPointCount2D(i, pointLen);
				if(facePoints == null || facePoints.length != (pointLen * 2)) {
					facePoints = new float[pointLen * 2];
				}
				for(int m = 0; m < pointLen; ++m){
					facePoints[m * 2] = f.facePoints[m].x;
					facePoints[m * 2 + 1] = f.facePoints[m].y;
				}
				
				fd.setFacialLandmark2D(i, facePoints);
			}
			if(f.visibility != null){
				fd.setFacialLandmark2DVisible(i, f.visibility);
			}
			
			// Pose translation and angles are written for every face, with no condition.
			fd.setFacePosEstimate(i, f.translateX, f.translateY, f.translateZ, f.pitchAngle, f.yawAngle, f.rollAngle);
			
			// Emotion scores are packed in a fixed order of eight: sad, neutral, smile, laugh,
			// surprise, fear, angry, disgust. Reordering them moves scores into different slots.
			if(f.emotion != null){
				fd.setFaceEmotionFactor(i, new float[]{ 
					f.emotion.sadScore,
					f.emotion.neutralScore,
					f.emotion.smileScore,
					f.emotion.laughScore, 
					f.emotion.surpriseScore,
					f.emotion.fearScore,
					f.emotion.angryScore,
					f.emotion.disgustScore,
				});
			}

			// Head points are skipped when the array is empty as well as when it is null.
			if(f.headPoints != null && f.headPoints.length != 0){
				final int pointLen = f.headPoints.length;
				if(headPoints == null || headPoints.length != (pointLen * 2)) {
					headPoints = new float[pointLen * 2];
				}
				for(int m = 0; m < pointLen; ++m){
					headPoints[m * 2] = f.headPoints[m].x;
					headPoints[m * 2 + 1] = f.headPoints[m].y;
				}
				
				fd.setHeadPoints(i, headPoints);
			}
			//补充3DFA结果
			//3DFA建网
			MTFaceDL3D faceDl3D = f.faceDL3D;
			// The mesh and posture parts of the face's 3D alignment are gated by two separate
			// requirement flags. Mesh data also takes the texture coordinates and triangle list
			// held at result level.
			if (faceDl3D != null) {
				if (requireData != null && requireData.requireFaceDataAddition3DFAMesh) {
					fd.setMeshInfo(i,faceDl3D.meshData,faceResult.txtrCrdntData,faceDl3D.normalData, faceResult.trglListData);
				}
				//3DFA人脸重建
				if (requireData != null && requireData.requireFaceDataAddition3DFA) {
					fd.setPostureInfo(i,faceDl3D.fEuler, faceDl3D.fTranslation, faceDl3D.scale, faceDl3D.fProjection, faceDl3D.fView, faceDl3D.fModel, faceDl3D.fMvp);
					fd.setExpressionInfo(i, faceDl3D.idCoefData, faceDl3D.expCoefData);
				}
			}

			//脸部分割
			MTAiEngineImage parsingMask = f.parsingMask;
			// The segmentation mask is passed as its byte buffer with its width, height and
			// matrix, plus the full image size and orientation.
			if (null != parsingMask) {
				ByteBuffer faceMaskBuffer = parsingMask.getImageByteBuffer();
				int faceMaskWidth = f.parsingMask.getWidth();
				int faceMaskHeight = f.parsingMask.getHeight();
				fd.SetSegmentFaceMaskInfo(i, faceMaskBuffer, faceMaskWidth, faceMaskHeight, f.parsingMaskMatrix, faceResult.size.width, faceResult.size.height, faceResult.orientation);
			}
		}
		return fd;
	}
	
	@Override
	public void setFaceResult(MTFaceResult aiResult) {
		// A null result is logged only when both logging and app messages are enabled, and is
		// otherwise ignored.
		if(aiResult == null) {
			if (CameraLog.isEnabled() && AppState.Companion.getInstance().getConfig().isAppMessageEnabled()) {
				CameraLog.logInfo("EEFaceComponent", "[AppMsg]detected a null faceData");
			}
			return;
		}
		
		// The early return for an empty face list happens only when app messages are enabled.
		// Otherwise an empty array still goes to fillFaceData, which sets the face count to zero
		// and returns the data to push.
		if ((aiResult.faces == null || aiResult.faces.length == 0)
				&& AppState.Companion.getInstance().getConfig().isAppMessageEnabled()) {
			if (CameraLog.isEnabled()) {
				CameraLog.logInfo("EEFaceComponent", "[AppMsg]detected faces:" + (aiResult.faces == null ? "0" : "" + aiResult.faces.length));
			}
			return;
		}
		// Passes the component's point buffers as scratch arrays, plus the current requirement, so
		// only the requested optional fields are copied.
		MTEEFaceData fillData = fillFaceData(
				aiResult,
				getFaceData(), 
				requireData, 
				neckPointsBuffer, 
				leftEarBuffer, 
				rightEarBuffer, 
				facePointsBuffer, 
				headPointsBuffer);
		// Nothing is pushed when fillFaceData returns null, which happens when the face array is
		// null.
		if (fillData != null) {
			getEngine().setNativeData(fillData);
		}
	}
	
	/**
	 * Scratch arrays for flattened point coordinates, handed to fillFaceData.
	 */
	public float[] neckPointsBuffer;
	
	public float[] leftEarBuffer;
	
	public float[] rightEarBuffer;
	
	public float[] facePointsBuffer;

	public float[] headPointsBuffer;

	/**
	 * Reconstruction masks written by buildRequireFlags and read in processThreeDFace.
	 */
	public volatile long face2dOption;
	public volatile long face3dOption;

	@Override
	public boolean shouldDetectThreeDFace() {
		if (requireData == null) return false;
		// Checks the same four flags that make buildRequireFlags set the base 3D-face bit.
		return requireData.requireFace2DReconstructorV1Data || requireData.requireFace2DReconstructorV2Data || requireData.requireFace2DBackgroundReconstructorData || requireData.requireFace3DReconstructorData;
	}

	@Override
	public void processThreeDFace(MT3DFaceOption option, DetectorFrameState state) {
		// Reads the volatile field once, so the OR and the nonzero check use the same value.
		long face3dOption = this.face3dOption;
		option.option |= face3dOption;
		MTEEDataRequire require = this.requireData;
		// The field-of-view angle is copied only when some reconstruction was requested and a
		// requirement exists.
		if (face3dOption != 0) {
			if (require != null) {
				option.fovAngle = require.requireFace3DReconstructorDataAdditionFovAngle;
			}
		}
		// The 2D reconstruction modes go into their own option field, ORed so existing mode bits
		// stay.
		option.Reconstruct2DMode |= face2dOption;
	}

	@Override
	public void detectFace(MTFaceOption option, DetectorFrameState state) {
		// The mode comes from the body config. Mode 6 becomes 7 when the emotion bit 0x800 is
		// among the requested flags.
		option.option |= getRequireFlags();
		option.mode = getBodyConfig().getFaceMode();
		// emotion detection requested
		if ((getRequireFlags() & 0x800L) != 0 && option.mode == 6) {
			option.mode = 7;
		}
		// Image mode always detects synchronously. Otherwise, an active frame state forces
		// synchronous detection with quality filter mode -1; any other state uses async detection.
		if (isImageMode()) {
			option.asyncFd = false;
		} else {
			if (state != null && state.isActive()) {
				option.faceQualityFilterMode = -1;
				option.asyncFd = false;
			} else {
				option.asyncFd = true;
			}
		}
		// Mesh generation follows the 3DFA mesh requirement flag.
		option.meshGeneration = requireData.requireFaceDataAddition3DFAMesh;
	}

	@Override
	public void setThreeDFaceResult(MT3DFaceResult threeDFaceResult) {
		if(threeDFaceResult == null){
			return;
		}

		// Read once into a local, so all four blocks below use the same requirement object.
		MTEEDataRequire mtGLEEDataRequire = this.requireData;

		// Each of the four blocks runs only when the result carries that array and the requirement
		// asks for it. Each block reuses its holder, resets it, fills it and pushes it.
		if(threeDFaceResult.threeDFace25Ds_V1 != null && mtGLEEDataRequire.requireFace2DReconstructorV1Data){
			if(face2dV1Data == null)
				face2dV1Data = new MTEEFace2DReconstructorData();
			else
				face2dV1Data.reset();

			// The reconstructor type tags each holder: 0 for V1, 1 for V2, 2 for background.
			face2dV1Data.setFace2DReconstructorType(0);
			int faceNum = threeDFaceResult.threeDFace25Ds_V1.length;
			face2dV1Data.setFaceCount(faceNum);
			for(int i = 0; i < faceNum; ++i){
				MT3DFace2D reconstruct25D = threeDFaceResult.threeDFace25Ds_V1[i];
				face2dV1Data.setFaceID(i, reconstruct25D.faceID);
				// A face without a 2D mesh keeps only its ID.
				if(reconstruct25D.face2DMesh != null){
					face2dV1Data.setTriangleNum(i, reconstruct25D.face2DMesh.nTriangle);
					face2dV1Data.setVertexNum(i, reconstruct25D.face2DMesh.nVertex);
					face2dV1Data.setReconstructTriangleIndex(i, reconstruct25D.face2DMesh.triangleIndexData);
					face2dV1Data.setReconstructVertexs(i, reconstruct25D.face2DMesh.vertexsData);
					face2dV1Data.setReconstructTextureCoordinates(i, reconstruct25D.face2DMesh.textureCoordinatesData);
					face2dV1Data.setReconstructStandTextureCoordinates(i, reconstruct25D.standVertsData);
				}
			}

			getEngine().setNativeData(face2dV1Data);
		}
		
		if(threeDFaceResult.threeDFace25Ds_V2 != null && mtGLEEDataRequire.requireFace2DReconstructorV2Data){
			if(face2dV2Data == null)
				face2dV2Data = new MTEEFace2DReconstructorData();
			else
				face2dV2Data.reset();
			face2dV2Data.setFace2DReconstructorType(1);
			int faceNum = threeDFaceResult.threeDFace25Ds_V2.length;
			face2dV2Data.setFaceCount(faceNum);
			for(int i = 0; i < faceNum; ++i){
				MT3DFace2D reconstruct25D = threeDFaceResult.threeDFace25Ds_V2[i];
				face2dV2Data.setFaceID(i, reconstruct25D.faceID);
				if(reconstruct25D.face2DMesh != null) {
					face2dV2Data.setTriangleNum(i, reconstruct25D.face2DMesh.nTriangle);
					face2dV2Data.setVertexNum(i, reconstruct25D.face2DMesh.nVertex);
					face2dV2Data.setReconstructTriangleIndex(i, reconstruct25D.face2DMesh.triangleIndexData);
					face2dV2Data.setReconstructVertexs(i, reconstruct25D.face2DMesh.vertexsData);
					face2dV2Data.setReconstructTextureCoordinates(i, reconstruct25D.face2DMesh.textureCoordinatesData);
					face2dV2Data.setReconstructStandTextureCoordinates(i, reconstruct25D.standVertsData);
				}
			}
			getEngine().setNativeData(face2dV2Data);
		}
		
		if(threeDFaceResult.threeDFace2DBackGrounds != null && mtGLEEDataRequire.requireFace2DBackgroundReconstructorData){
			if(face2dBackgroundData == null)
				face2dBackgroundData = new MTEEFace2DReconstructorData();
			else
				face2dBackgroundData.reset();
			
			face2dBackgroundData.setFace2DReconstructorType(2);	
			int faceNum = threeDFaceResult.threeDFace2DBackGrounds.length;
			face2dBackgroundData.setFaceCount(faceNum);
			for(int i = 0; i < faceNum; ++i){
				MT3DFace2D backGround = threeDFaceResult.threeDFace2DBackGrounds[i];
				face2dBackgroundData.setFaceID(i, backGround.faceID);
				// Background entries copy only the mesh arrays, without the standard texture
				// coordinates the V1 and V2 blocks add.
				if(backGround.face2DMesh != null) {
					face2dBackgroundData.setTriangleNum(i, backGround.face2DMesh.nTriangle);
					face2dBackgroundData.setVertexNum(i, backGround.face2DMesh.nVertex);
					face2dBackgroundData.setReconstructTriangleIndex(i, backGround.face2DMesh.triangleIndexData);
					face2dBackgroundData.setReconstructVertexs(i, backGround.face2DMesh.vertexsData);
					face2dBackgroundData.setReconstructTextureCoordinates(i, backGround.face2DMesh.textureCoordinatesData);
				}
			}
			getEngine().setNativeData(face2dBackgroundData);
		}

		// Null entries are skipped. For the rest, mesh and posture data are copied independently,
		// and the perspective MVP and camera parameters only when present.
		if(threeDFaceResult.threeDFace3Ds != null && mtGLEEDataRequire.requireFace3DReconstructorData){
			if(face3dData == null)
				face3dData = new MTEEFace3DReconstructorData();
			else
				face3dData.reset();

			int faceNum = threeDFaceResult.threeDFace3Ds.length;
			face3dData.setFaceCount(faceNum);
			for(int i = 0; i < faceNum; ++i){
				MT3DFace3D mtTemthreeDFace3D = threeDFaceResult.threeDFace3Ds[i];
				if(mtTemthreeDFace3D != null){
					face3dData.setFaceID(i, mtTemthreeDFace3D.faceID);
					if(mtTemthreeDFace3D.face3DReconstructData != null) {
						if(mtTemthreeDFace3D.face3DReconstructData.Mesh3D != null){
							face3dData.setMeshTriangleNum(i, mtTemthreeDFace3D.face3DReconstructData.Mesh3D.nTriangle);
							face3dData.setMeshTriangleNumWithoutLips(i, mtTemthreeDFace3D.face3DReconstructData.Mesh3D.nTriangleNoLips);
							face3dData.setMeshVertexNum(i, mtTemthreeDFace3D.face3DReconstructData.Mesh3D.nVertex);
							face3dData.setReconstructVertexs(i, mtTemthreeDFace3D.face3DReconstructData.Mesh3D.vecReconstructVertexs);
							face3dData.setTextureCoordinatesV1(i,mtTemthreeDFace3D.face3DReconstructData.Mesh3D.vecTextureCoordinatesV1);
							face3dData.setTextureCoordinatesV2(i,mtTemthreeDFace3D.face3DReconstructData.Mesh3D.vecTextureCoordinates);
							face3dData.setTriangleIndex(i,mtTemthreeDFace3D.face3DReconstructData.Mesh3D.vecTriangleIndex);
							face3dData.setVertexNormals(i,mtTemthreeDFace3D.face3DReconstructData.Mesh3D.vecVertexNormals);
							// The mean and neutral faces are written only inside the mesh branch,
							// so a face with no mesh gets neither.
							face3dData.setMeanFace(i, mtTemthreeDFace3D.vecMeanFace);
							face3dData.setNeuFace(i, mtTemthreeDFace3D.vecNeuFace);
							if (mtTemthreeDFace3D.vecPerspectMVP != null) {
								face3dData.setPerspectMVP(i, mtTemthreeDFace3D.vecPerspectMVP);
							}
							if (mtTemthreeDFace3D.vecPerspectCameraParam != null) {
								face3dData.setPerspectCameraParam(i, mtTemthreeDFace3D.vecPerspectCameraParam);
							}
						}

						if(mtTemthreeDFace3D.face3DReconstructData.Posture != null){
							face3dData.setCameraParam(i, mtTemthreeDFace3D.face3DReconstructData.Posture.vecCameraParam);
							face3dData.setMatToNDC(i, mtTemthreeDFace3D.face3DReconstructData.Posture.vecMatToNDC);
						}
					}
				}
			}

			getEngine().setNativeData(face3dData);
		}
	}
}
