/*
 * Supplies the wrinkle detector and its matching component to the detector engine, creating a new
 * instance of each on every call without caching.
 */
package com.renvozo.library.media.camera.detector.wrinkle

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.wrinkle.WrinkleDetector
import app.wrinkle.component.WrinkleDetectorComponent

class MTWrinkleDetectorFactory: DetectorFactory {
    override fun createDetector(): Detector? {
        return WrinkleDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return WrinkleDetectorComponent()
    }
}
