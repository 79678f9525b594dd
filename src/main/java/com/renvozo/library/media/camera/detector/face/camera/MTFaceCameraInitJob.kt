/*
 * Background setup step that feeds face detection options into the shared AI engine. It fetches
 * the config registered as "[MTHubAi]faceDetector" from MTCameraDetectorInitManager and lets that
 * config fill an MTFaceOption through FaceOptionCallback. A non-zero result goes to the engine
 * manager under the same key. Every path returns true, including the ones that skip.
 */
package com.renvozo.library.media.camera.detector.face.camera

import android.app.Application
import ai.face.detector.FaceOptionCallback
import app.camera.util2.CameraLog
import camera.init.InitJob
import camera.init.TagSource
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCoreCameraInstance
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption

/**
 * 人脸检测的初始化任务
 */
class MTFaceCameraInitJob : InitJob(TAG) {


    override fun getConfigName(): String {
        return TAG
    }

    /**
     * Reports a background job for any process name.
     */
    override fun hasBackgroundJob(processName: String): Boolean {
        return true
    }

    override fun doOnBackgroundThread(
        processName: String,
        application: Application,
        tagSource: TagSource?
    ): Boolean {
        val detectorOption = MTCameraDetectorInitManager.instance
            .getDetectorInitConfig("[MTHubAi]faceDetector")
        // A missing config, or one that is not a FaceOptionCallback, leaves the engine untouched.
        if (detectorOption == null || detectorOption !is FaceOptionCallback) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "config is null,ignore init")
            }
            return true
        }
        val faceOption = MTFaceOption().also {
            it.mode = 6
        }
        detectorOption.applyFaceOption(faceOption)
        // A zero value means the callback set no option bits, so nothing is applied.
        if (faceOption.option == 0L) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "config is zero")
            }
            return true
        } else {
            // Logs the bits in binary; for example, option 5 prints "config option:101".
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(
                    TAG, "config option:${java.lang.Long.toBinaryString(faceOption.option)}"
                )
            }
            MTAiEngineCoreCameraInstance.instance.engineManager.applyOption(
                "[MTHubAi]faceDetector",
                faceOption
            )
            return true
        }

    }

    companion object {
        private const val TAG = "FaceInitJob"
    }
}
