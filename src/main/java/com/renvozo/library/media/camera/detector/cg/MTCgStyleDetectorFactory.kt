/*
 * Creates a new CG style detector and a matching component on each call, through the AI engine's
 * detector factory interface.
 */
package com.renvozo.library.media.camera.detector.cg

import app.detector.cgstyle.CgStyleDetector
import app.detector.cgstyle.component.CgStyleDetectorComponent
import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory

class MTCgStyleDetectorFactory: DetectorFactory {
    override fun createDetector(): Detector {
        return CgStyleDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return CgStyleDetectorComponent()
    }
}
