/*
 * Supplies the hair detector pair with non-null return types: a new HairDetectorConfig serves as
 * the Detector and a new HairDetectorComponent as the component on each call.
 */
package com.renvozo.library.media.camera.detector.hair

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import ai.hair.HairDetectorConfig
import ai.hair.detector.HairDetectorComponent

class MTHairDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector {
        return HairDetectorConfig()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return HairDetectorComponent()
    }
}
