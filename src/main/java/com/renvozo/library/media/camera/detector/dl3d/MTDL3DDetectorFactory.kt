/*
 * Detector factory for the Dl3d detector. Each call returns a new Dl3dDetector or a new
 * Dl3dDetectorComponent, never a shared instance.
 */
package com.renvozo.library.media.camera.detector.dl3d

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.hub.dl3d.Dl3dDetector
import app.hub.dl3d.component.Dl3dDetectorComponent

class MTDL3DDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector {
        return Dl3dDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return Dl3dDetectorComponent()
    }

}
