package app.hub.dl3d.component

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DOption
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult

/**
 * Implemented by sessions that take DL3D options and results from Dl3dDetectorComponent.
 */
interface Dl3dNodesReceiver : AiSession {
    /**
     * Receives the DL3D option for the current frame.
     *
     * @param option    detection option flags
     * @param detectorFrameData frame data of the current detection
     */
    fun processDl3d(option: MTDL3DOption, detectorFrameData: DetectorFrameState)
    /**
     * Gates processFrame. setDl3dResult may receive null.
     */
    fun isDl3dReady(): Boolean
    fun setDl3dResult(dl3dResult: MTDL3DResult?)
}
