/*
 * Supplies the hand detector pair, building a new HandDetector and HandDetectorComponent on each
 * call; both overrides narrow their return types to non-null.
 */
package com.renvozo.library.media.camera.detector.hand

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detector.hand.HandDetector
import app.detector.hand.component.HandDetectorComponent

class MTHandDetectorFactory: DetectorFactory {
    override fun createDetector(): Detector {
        return HandDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return HandDetectorComponent()
    }

}
