/*
 * Supplies the ornament detector pair from the mtai.ornament packages, creating a new
 * OrnamentDetector and a new OrnamentDetectorComponent on each call, never null.
 */
package com.renvozo.library.media.camera.detector.ornament

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import mtai.ornament.detector.OrnamentDetector
import mtai.ornament.component.OrnamentDetectorComponent

class MTOrnamentDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return OrnamentDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return OrnamentDetectorComponent()
    }
}
