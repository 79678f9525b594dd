/*
 * Builds detector components and detectors from the factory list that
 * DetectorFactories.createDefaultDetectors returns. The list is built lazily once and is shared by
 * all instances through the companion. Each createComponents or createDetectors call asks every
 * factory for new objects and drops null results.
 */
package app.ai.engine.detector

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import ai.util.DetectorFactories
import render.util.TimeUtil

class DetectorFactoryRegistry : AbstractDetectorBase() {
    companion object {
        /**
         * Double-checked locking: the volatile field plus the second null check under the class
         * lock mean one thread builds the list and others see it fully built.
         */
        @Volatile
        private var factories: ArrayList<DetectorFactory>? = null

        private fun loadFactories(): List<DetectorFactory> {
            if (factories == null) {
                synchronized(DetectorFactoryRegistry::class.java) {
                    if (factories == null) {
                        val startTime = TimeUtil.now()
                        factories = DetectorFactories.createDefaultDetectors()

                        // Build time is measured from before creation and logged only when
                        // CameraLog is enabled.
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(
                                "cameraDetectorFactories",
                                "init cost time:" + TimeUtil.formatDuration(TimeUtil.now() - startTime)
                            )
                        }
                    }
                }
            }
            return factories!!
        }
    }

    fun createComponents(): ArrayList<DetectorComponent> {
        val list: ArrayList<DetectorComponent> = arrayListOf()
        for (factory in loadFactories()) {
            factory.createDetectorComponent()?.let { list.add(it) }
        }
        return list
    }

    fun createDetectors(): ArrayList<BaseDetector<*>> {
        val list: ArrayList<BaseDetector<*>> = arrayListOf()
        for (factory in loadFactories()) {
            // Each non-null Detector is cast to BaseDetector<*>, so another Detector type throws
            // ClassCastException here.
            factory.createDetector()?.let { list.add(it as BaseDetector<*>) }
        }
        return list
    }
}
