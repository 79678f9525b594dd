/*
 * Factory that hands out a new BodyDetectorConfig as the detector and a new BodyDetectorComponent
 * on every call.
 */
package com.renvozo.library.media.camera.detector.body

import app.detector.body.BodyDetectorConfig
import app.allaren.BodyDetectorComponent
import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory

class MTBodyDetectorFactory: DetectorFactory {

    override fun createDetector(): Detector {
        return BodyDetectorConfig()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return BodyDetectorComponent()
    }
}
