/*
 * Supplies the shoulder detector pair: a new ShoulderDetectorModule acts as the Detector and a new
 * ShoulderDetectorComponent as the component, and neither is null.
 */
package com.renvozo.library.media.camera.detector.shoulder

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detect.shoulder.ShoulderDetectorModule
import app.detect.shoulder.component.ShoulderDetectorComponent

class MTShoulderDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return ShoulderDetectorModule()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return ShoulderDetectorComponent()
    }
}
