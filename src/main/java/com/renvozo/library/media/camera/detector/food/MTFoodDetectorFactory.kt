/*
 * Supplies the food detector pair: createDetector returns a new FoodDetectorConfig as the
 * Detector, and createDetectorComponent returns a new FoodDetectorComponent, neither ever null.
 */
package com.renvozo.library.media.camera.detector.food

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import ai.food.FoodDetectorConfig
import ai.food.detector.FoodDetectorComponent

class MTFoodDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return FoodDetectorConfig()
    }

    override fun createDetectorComponent(): DetectorComponent? {
        return FoodDetectorComponent()
    }
}
