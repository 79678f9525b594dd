/*
 * Builds camera2 characteristics by hand and checks what CameraInfoImpl2 reports from them:
 * facing, rotation, flash, focus, zoom and stabilization. The characteristics helper fills a
 * Robolectric shadow with key/value pairs. Each test then wraps the result in CameraInfoImpl2
 * under a camera id and reads its properties. Keys that a test does not set are left out of the
 * characteristics entirely, which covers devices that lack a feature.
 */
package com.renvozo.library.media.camera.basecamera.v2

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * Camera settings: the lens, flash, focus, zoom and stabilization choices the camera
 * screen offers come from the device's characteristics through CameraInfoImpl2.
 */
@RunWith(RobolectricTestRunner::class)
class CameraInfoImpl2Test {

    /**
     * Each pair's value must have the runtime type that its key declares (Int, Boolean, IntArray,
     * Float). The cast only satisfies the compiler, so a value of the wrong type is not caught
     * here.
     */
    private fun characteristics(vararg values: Pair<CameraCharacteristics.Key<*>, Any>): CameraCharacteristics {
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        for ((key, value) in values) {
            // The shadow's setter is typed by the key's value type, and a Key<*> cannot take a
            // value without this unchecked cast to Key<Any>.
            @Suppress("UNCHECKED_CAST")
            shadowOf(c).set(key as CameraCharacteristics.Key<Any>, value)
        }
        return c
    }

    @Test
    fun aBackCameraWithFlashOffersItsFlashFocusAndZoomChoices() {
        // The first argument is the camera id string, "0" here and "1" for the front camera below.
        val info = CameraInfoImpl2("0", characteristics(
            CameraCharacteristics.LENS_FACING to CameraCharacteristics.LENS_FACING_BACK,
            CameraCharacteristics.SENSOR_ORIENTATION to 90,
            CameraCharacteristics.FLASH_INFO_AVAILABLE to true,
            CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES to intArrayOf(
                CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH,
                CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH),
            CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES to intArrayOf(
                CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE),
            CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM to 4f,
        ))

        assertEquals("BACK_FACING", info.cameraFacing)
        assertEquals(90, info.rotation)
        assertTrue(info.isFlashSupported)
        // Three auto-exposure modes, together with FLASH_INFO_AVAILABLE true, are expected to
        // yield four flash names in this order. Of these, "off" and "torch" have no auto-exposure
        // mode of their own in the input.
        assertEquals(listOf("auto", "on", "off", "torch"), info.supportedFlashModes)
        assertEquals(listOf("auto", "continuous-picture"), info.supportedFocusModes)
        assertTrue(info.isZoomSupported)
        // A delta of 0 demands exactly 4, the SCALER_AVAILABLE_MAX_DIGITAL_ZOOM that was set.
        assertEquals(4f, info.maxZoom, 0f)
    }

    @Test
    fun aFrontCameraWithoutFlashOffersNoFlashAndNoZoom() {
        val info = CameraInfoImpl2("1", characteristics(
            CameraCharacteristics.LENS_FACING to CameraCharacteristics.LENS_FACING_FRONT,
            CameraCharacteristics.FLASH_INFO_AVAILABLE to false,
            CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM to 1f,
        ))

        assertEquals("FRONT_FACING", info.cameraFacing)
        assertFalse(info.isFlashSupported)
        // Without flash the list is empty rather than null, so callers can iterate it directly.
        assertTrue(info.supportedFlashModes.isEmpty())
        // A maximum digital zoom of 1f means no magnification, so zoom is reported unsupported.
        assertFalse(info.isZoomSupported)
    }

    @Test
    fun aDeviceWithOnlyStabilizationOnReportsIt() {
        // A single ON mode (value 1) once indexed the one-element array out of bounds.
        val info = CameraInfoImpl2("0", characteristics(
            CameraCharacteristics.LENS_FACING to CameraCharacteristics.LENS_FACING_BACK,
            CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES to intArrayOf(
                CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON),
        ))

        // The input lists only the ON stabilization mode, in a one-element array, and OFF is
        // absent.
        assertTrue(info.isVideoStabilizationSupported)
    }
}
