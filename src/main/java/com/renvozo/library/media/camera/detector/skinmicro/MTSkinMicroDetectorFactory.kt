/*
 * Supplies the skin micro detector pair, building a new SkinMicroConfig as the Detector and a new
 * SkinMicroDetectorComponent on each call; neither result is null.
 */
package com.renvozo.library.media.camera.detector.skinmicro

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import skin.micro.SkinMicroConfig
import skin.micro.detector.SkinMicroDetectorComponent

class MTSkinMicroDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return SkinMicroConfig()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return SkinMicroDetectorComponent()
    }
}
