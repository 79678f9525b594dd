/*
 * Supplies the image recognition detector pair, creating a new ImageRecognitionDetector or
 * ImageRecognitionDetectorComponent per call; the return types are nullable, but neither method
 * here returns null.
 */
package com.renvozo.library.media.camera.detector.imagerecognition

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detector.imagerecognition.ImageRecognitionDetector
import app.detector.imagerecognition.component.ImageRecognitionDetectorComponent

class MTImageRecognitionDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return ImageRecognitionDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return ImageRecognitionDetectorComponent()
    }
}
