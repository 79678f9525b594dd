/*
 * Supplies the material tracking detector pair, returning a freshly built MaterialTrackingDetector
 * and MaterialTrackingDetectorComponent; although both results are nullable, neither is ever null
 * in this code.
 */
package com.renvozo.library.media.camera.detector.materialtracking

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detector.materialtracking.MaterialTrackingDetector
import app.detector.materialtracking.component.MaterialTrackingDetectorComponent

class MTMaterialTrackingDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return MaterialTrackingDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return MaterialTrackingDetectorComponent()
    }
}
