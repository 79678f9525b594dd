/*
 * Supplies only a portrait inpainting detector, a new PortraitInpaintingDetector on each call.
 */
package com.renvozo.library.media.camera.detector.portraitinpainting

import app.detector.base.Detector
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.DetectorFactory
import mtai.portrait.inpainting.PortraitInpaintingDetector

class MTPortraitInpaintingDetectorFactory : DetectorFactory {
    override fun createDetector(): Detector? {
        return PortraitInpaintingDetector()
    }

    /**
     * Always null, so any user of this factory gets a detector with no paired component.
     */
    override fun createDetectorComponent(): DetectorComponent? {
        //人像修复没有对应的检测节点
        return null
    }
}
