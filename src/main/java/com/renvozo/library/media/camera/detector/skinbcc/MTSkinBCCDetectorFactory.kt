/*
 * Supplies the skin BCC detector pair, with a new SkinBccConfig serving as the Detector and a new
 * SkinBccDetectorComponent as the component, never null.
 */
package com.renvozo.library.media.camera.detector.skinbcc

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import skin.bcc.SkinBccConfig
import skin.bcc.detector.SkinBccDetectorComponent

class MTSkinBCCDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return SkinBccConfig()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return SkinBccDetectorComponent()
    }
}
