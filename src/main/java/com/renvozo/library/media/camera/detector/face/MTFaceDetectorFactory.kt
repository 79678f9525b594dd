/*
 * Supplies the face detector pair: each call builds a new FaceDetector or FaceDetectorComponent,
 * and neither method returns null despite the nullable return types.
 */
package com.renvozo.library.media.camera.detector.face

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detect.face.FaceDetector
import ai.face.detector.FaceDetectorComponent

class MTFaceDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return FaceDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return FaceDetectorComponent()
    }
}
