/*
 * Supplies the 3D face detector pair: a new ThreeDFaceConfig acts as the Detector, and a new
 * ThreeDFaceDetectorComponent from the node package acts as the component.
 */
package com.renvozo.library.media.camera.detector.threedface

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detector.face3d.ThreeDFaceConfig
import app.detector.face3d.node.ThreeDFaceDetectorComponent

class MT3DFaceDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return ThreeDFaceConfig()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return ThreeDFaceDetectorComponent()
    }
}
