/*
 * Detector factory for dense hair. Each call builds a fresh DenseHairDetector or a fresh
 * DenseHairDetectorComponent, pairing the detector with its component.
 */
package com.renvozo.library.media.camera.detector.densehair

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.hub.densehair.DenseHairDetector
import app.hub.densehair.component.DenseHairDetectorComponent

class MTDenseHairDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector {
        return DenseHairDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return DenseHairDetectorComponent()
    }

}
