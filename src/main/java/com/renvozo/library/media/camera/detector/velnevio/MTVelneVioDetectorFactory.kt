package com.renvozo.library.media.camera.detector.velnevio

import app.velnevio.VelneVioDetector
import app.detector.velnevio.VelneVioDetectorComponent
import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory

/**
 * Pairs VelneVioDetector with its component; each call builds a new instance, so callers own what
 * they get.
 */
class MTVelneVioDetectorFactory: DetectorFactory {

    override fun createDetector(): Detector {
        return VelneVioDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return VelneVioDetectorComponent()
    }
}
