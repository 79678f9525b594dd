/*
 * Detector factory for csketch that makes a new CsketchDetector on each call.
 */
package com.renvozo.library.media.camera.detector.csketch

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.hub.csketch.CsketchDetector

class MTCSketchDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector {
        return CsketchDetector()
    }

    /**
     * Returns null, so this factory supplies no detector component.
     */
    override fun createDetectorComponent(): DetectorComponent? {
        return null
    }

}
