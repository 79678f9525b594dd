/*
 * Supplies the AI engine's detector factory interface with an anchor generation detector and its
 * component, building new instances on every call so callers never share one.
 */
package com.renvozo.library.media.camera.detector.anchorgeneration

import detector.anchor.AnchorGenerationDetector
import detector.anchor.component.AnchorGenerationDetectorComponent
import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory

class MTAnchorGenerationDetectorFactory: DetectorFactory {

    override fun createDetector(): Detector {
        return AnchorGenerationDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return AnchorGenerationDetectorComponent()
    }
}
