/*
 * Supplies the makeup detector pair with non-null return types, building a new MakeupDetector and
 * a new MakeupDetectorComponent on every call.
 */
package com.renvozo.library.media.camera.detector.makeup

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detector.makeup.MakeupDetector
import app.detector.makeup.component.MakeupDetectorComponent

class MTMakeupDetectorFactory: DetectorFactory {
    override fun createDetector(): Detector {
        return MakeupDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return MakeupDetectorComponent()
    }
}
