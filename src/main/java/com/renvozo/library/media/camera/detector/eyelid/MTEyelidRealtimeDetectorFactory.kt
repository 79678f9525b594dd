/*
 * Detector factory for realtime eyelid detection. Every call builds a new EyelidRealtimeDetector
 * or EyelidRealtimeDetectorComponent, so each caller owns the instance it gets.
 */
package com.renvozo.library.media.camera.detector.eyelid

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import app.detect.eyelid.EyelidRealtimeDetector
import app.detect.eyelid.component.EyelidRealtimeDetectorComponent

class MTEyelidRealtimeDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector {
        return EyelidRealtimeDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return EyelidRealtimeDetectorComponent()
    }

}
