/*
 * Supplies the instance segmentation pair; the detector comes from the instancesegment2 package
 * while the component comes from instancesegment, and each is newly built per call.
 */
package com.renvozo.library.media.camera.detector.instancesegment

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detector.instancesegment2.InstanceSegDetector
import app.detector.instancesegment.InstanceSegmentDetectorComponent

class MTInstanceSegmentDetectorFactory:DetectorFactory {
    override fun createDetector(): Detector? {
        return InstanceSegDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return InstanceSegmentDetectorComponent()
    }
}
