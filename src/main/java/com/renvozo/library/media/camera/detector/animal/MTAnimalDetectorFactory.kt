/*
 * Factory for the animal detector and its component; every call returns a newly constructed
 * instance rather than a shared one.
 */
package com.renvozo.library.media.camera.detector.animal

import detector.animal.AnimalDetector
import app.detector.animal.AnimalDetectorComponent
import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory

class MTAnimalDetectorFactory: DetectorFactory {

    override fun createDetector(): Detector {
        return AnimalDetector()
    }

    override fun createDetectorComponent(): DetectorComponent {
        return AnimalDetectorComponent()
    }
}
