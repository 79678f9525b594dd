/*
 * Makes one detector component and one detector; either may be null, and DetectorFactoryRegistry
 * then skips it.
 */
package app.ai.engine.detector

import app.detector.base.Detector

interface DetectorFactory {
    /**
     * 创建检测器组件
     */
    fun createDetectorComponent(): DetectorComponent?

    /**
     * 创建检测器实例
     */
    fun createDetector(): Detector?
}
