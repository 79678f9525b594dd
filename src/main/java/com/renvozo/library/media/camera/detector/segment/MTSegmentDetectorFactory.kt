/*
 * Supplies the segmentation pair from two packages: the detector is mtai.segment's SegmentDetector
 * and the component is app.detect.segment's SegmentDetectorComponent, both new on each call.
 */
package com.renvozo.library.media.camera.detector.segment

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import mtai.segment.detector.SegmentDetector
import app.detect.segment.SegmentDetectorComponent

class MTSegmentDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return SegmentDetector()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return SegmentDetectorComponent()
    }
}
