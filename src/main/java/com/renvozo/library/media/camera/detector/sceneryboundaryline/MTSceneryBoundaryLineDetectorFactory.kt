/*
 * Supplies the scenery boundary line detector pair, each call building a new
 * SceneryBoundaryLineDetector or SceneryBoundaryLineDetectorComponent; despite the nullable
 * signatures, nothing here returns null.
 */
package com.renvozo.library.media.camera.detector.sceneryboundaryline

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import mtai.scenery.boundary.SceneryBoundaryLineDetector
import mtai.scenery.component.SceneryBoundaryLineDetectorComponent

class MTSceneryBoundaryLineDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return SceneryBoundaryLineDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return SceneryBoundaryLineDetectorComponent()
    }
}
