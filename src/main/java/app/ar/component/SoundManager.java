package app.ar.component;

import com.renvozo.mtee.query.MTEEDataRequire;

/**
 * Which material requirements are computed from the detected faces, so that face detection has to
 * run for them even when the material does not ask for the face data itself.
 */
public final class SoundManager {

    private SoundManager() {
    }

    /** The 2.5D, 3D and DL3D face reconstructions are built on the detected faces. */
    public static boolean requiresFaceData(MTEEDataRequire requirement) {
        return requirement.requireFace2DReconstructorV1Data
                || requirement.requireFace2DReconstructorV2Data
                || requirement.requireFace2DBackgroundReconstructorData
                || requirement.requireFace3DReconstructorData
                || requirement.requireFaceDL3DData;
    }
}
