/*
 * Mutable holder pairing a detection size with an orientation that defaults to 1.
 */
package ai.detect

import camera.params.CameraSize

/**
 * ai检测参数配置
 */
class DetectParams {

    /**
     * 检测的宽高
     */
    val options: CameraSize = CameraSize()

    var orientation = 1
}
