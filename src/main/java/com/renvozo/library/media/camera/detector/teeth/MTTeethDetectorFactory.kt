/*
 * Supplies the teeth detector pair from the detector.teeth packages, creating a new TeethDetector
 * and a new TeethDetectorComponent on each call, never returning null.
 */
package com.renvozo.library.media.camera.detector.teeth

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import detector.teeth.TeethDetector
import detector.teeth.component.TeethDetectorComponent

class MTTeethDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return TeethDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return TeethDetectorComponent()
    }
}
