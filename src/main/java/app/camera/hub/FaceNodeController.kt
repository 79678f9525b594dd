/*
 * Manages an ImageHub that runs a FaceResultReceiver and an error listener over still-image input.
 * createFaceNodeRunner builds that hub, reusing the CameraHub's config when one was given. Every
 * other method does nothing until createFaceNodeRunner has run, because each one checks the runner
 * for null. applyInputData sets zero orientations before attaching the bitmap input, and
 * refreshFaceNodes turns on preview mirroring before refreshing.
 */
package app.camera.hub

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import ai.face.detector.FaceResultReceiver
import app.camera.core.CameraHub
import app.camera.core.ImageHub
import app.camera.config.HubOptions
import app.camera.config.TechnicalOptions
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager
import media.camera.listener.ErrorListener
import media.input.image.BitmapImageInputData
import media.input.options.ImageFrameOptions

class FaceNodeController(
	private var cameraId: Int,
	private var cameraHub: CameraHub?,
	private var faceNodesReceiver: FaceResultReceiver,
	private var customNode: ErrorListener?
) {
	private var faceNodeRunner: ImageHub? = null

	/**
	 * Calls isReady only when a runner exists and is inactive; pauseIfActive is the reverse check
	 * before deactivating.
	 */
	fun startIfInactive() {
		if (this.faceNodeRunner != null && !this.faceNodeRunner!!.isActive()) {
			this.faceNodeRunner?.isReady()
		}
	}

	fun pauseIfActive() {
		if (this.faceNodeRunner != null && this.faceNodeRunner!!.isActive()) {
			this.faceNodeRunner?.deactivate()
		}
	}

	fun createFaceNodeRunner(savedInstanceState: Bundle?, context: Fragment) {
		val timer = HubOptions()
		timer.setStartMode(0)
		val technicalOptions = TechnicalOptions()
		val nodeRunnerBuilder = ImageHub.ImageHubBuilder()
		nodeRunnerBuilder.setTag(context)
		// cameraId is passed as the mode of the image hub.
		nodeRunnerBuilder.setMode(this.cameraId)
		nodeRunnerBuilder.setHubConfig(timer)
		nodeRunnerBuilder.addComponent(faceNodesReceiver)
		nodeRunnerBuilder.addOutputComponent(this.customNode)
		nodeRunnerBuilder.setTechnicalOptions(technicalOptions)
		nodeRunnerBuilder.setCallback(MTCameraDetectorInitManager.instance.getConfig())

		// Shares the camera hub's config, or passes null when no hub was given.
		nodeRunnerBuilder.setConfig(if (this.cameraHub != null) this.cameraHub!!.config else null)
		this.faceNodeRunner = nodeRunnerBuilder.create(savedInstanceState)
	}

	fun refreshFaceNodes() {
		if (this.faceNodeRunner != null) {
			this.faceNodeRunner!!.setPreviewMirror(true)
		}

		if (this.faceNodeRunner != null) {
			this.faceNodeRunner!!.refresh()
		}
	}

	@SuppressLint("RestrictedApi")
	fun applyInputData(bitmapFace: BitmapImageInputData) {
		// All three orientations are set to 0, and these options are applied before the bitmap
		// input is attached.
		val frameOptions = ImageFrameOptions()
		frameOptions.orientation = 0
		frameOptions.exifOrientation = 0
		frameOptions.deviceOrientation = 0
		if (this.faceNodeRunner != null) {
			this.faceNodeRunner!!.setFrameOptions(frameOptions)
		}

		if (this.faceNodeRunner != null) {
			this.faceNodeRunner!!.setFrameListener(bitmapFace)
		}
	}
}
