/*
 * Declares camera operations outside the MVP contracts: camera and aspect-ratio switching,
 * CameraHub access, preview resume, flash with an isSave flag, and capture.
 */
package com.renvozo.camera.base

import app.camera.core.CameraHub
import camera.params.AspectRatioOption

interface ICameraInterface {
    fun switchCamera()

    fun switchAspectRatio(option: AspectRatioOption?)

    fun getCameraHub(): CameraHub?

    fun resumePreview()

    fun setFlashMode(key: String?, isSave: Boolean): Boolean

    fun capture()

    fun takeJpegPicture()

    fun getCurrentRatio(): AspectRatioOption
}
