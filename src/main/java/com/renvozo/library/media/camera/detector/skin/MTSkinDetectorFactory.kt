/*
 * Supplies the skin detector pair: a new SkinDetectorModule as the Detector and a new
 * SkinDetectorComponent from skin.detector, both built on each call.
 */
package com.renvozo.library.media.camera.detector.skin

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detect.skin.SkinDetectorModule
import skin.detector.SkinDetectorComponent

class MTSkinDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return SkinDetectorModule()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return SkinDetectorComponent()
    }
}
