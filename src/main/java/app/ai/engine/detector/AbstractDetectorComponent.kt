/*
 * Base DetectorComponent that keeps a server, a ready flag and a Detector looked up once. onResult
 * must store the AiEngineComponent before the first getDetector call, because the lookup
 * dereferences it with !!. The defaults report not enabled, never run and leave the option
 * untouched. registerTo unloads the detector under getComponentKey. processFrameData hands each
 * frame to the subclass's processFrame.
 */
package app.ai.engine.detector

import app.ai.engine.component.AiEngineComponent
import app.ai.engine.component.DetectorFrameState
import app.detector.base.Detector
import ai.detect.AiSession
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import graph.nodes.NodeServer

/**
 * 描述：检测器的父类
 */
abstract class AbstractDetectorComponent : DetectorComponent {
    private var callback: NodeServer? = null

    /**
     * Volatile, so a setReady on one thread is seen by isReady on another.
     */
    @Volatile
    private var ready: Boolean = false

    private var detector: Detector? = null
    private var cameraComponent: AiEngineComponent? = null

    override fun getDetector(): Detector {
        if (detector == null) {
            // Looked up by component key only once and then cached; later onResult calls do not
            // replace the cached detector.
            detector = cameraComponent!!.getDetector(getComponentKey())
        }
        return detector!!
    }

    override fun setServer(server: NodeServer?) {
        callback = server
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun onResult(aiEngineCameraComponent: AiEngineComponent) {
        cameraComponent = aiEngineCameraComponent
    }


    override fun registerTo(aiEngineManager: MTAiEngineManager) {
        aiEngineManager.unloadDetector(getComponentKey())
    }

    override fun shouldRun(option: MTAiEngineOption): Boolean {
        return false
    }

    override fun configureOption(option: MTAiEngineOption, detectorFrameData: DetectorFrameState) {

    }

    /**
     * Throws NullPointerException unless setServer was given a non-null server first.
     */
    open fun getCallback(): NodeServer = callback!!

    /**
     * 检测器是否准备好
     */
    fun isReady(): Boolean = ready

    /**
     * Final, so subclasses change only processFrame; its boolean is returned unchanged.
     */
    final override fun processFrameData(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState,
    ): Boolean {
        if (processFrame(nodesReceiver, detectorFrameData)) {
            return true
        }
        return false
    }

    override fun setReady(ready: Boolean) {
        this.ready = ready
    }
}
