/*
 * Declares the camera preview contract. The view shows tips, face-empty prompts, polaroid capture
 * feedback and a delayed-capture animation. The abstract presenter is a sub-presenter whose main
 * presenter is the camera wrap presenter, reached through mainPresenter. It exposes the CameraHub
 * and covers camera and aspect-ratio switching, flash, capture, permission results and lifecycle
 * hooks.
 */
package com.renvozo.camera.base

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.camera.core.CameraHub
import camera.params.AspectRatioOption
import mvp.contract.MvpView

interface ICameraContact {

    interface ICameraView : MvpView {
        fun showTips()

        fun getFragment(): Fragment

        fun onPolaroidCapture()

        fun showFaceEmptyTips()

        fun hideFaceEmptyTips()

        fun showDelayTakePicAnim(delayTakePicResId: Int)
    }

    abstract class AbsCameraPresenter : BaseSubPresenter<ICameraView, ICameraWrapContact.AbsCameraWrapPresenter>() {

        abstract fun switchCamera()

        abstract fun switchAspectRatio(option: AspectRatioOption?)

        /**
         * Receives a nullable Bundle and the preview width and height.
         */
        abstract fun onCreate(intent: Bundle?, preViewWidth: Int, previewHeight: Int)

        abstract fun getCameraHub(): CameraHub?

        abstract fun resumePreview()

        abstract fun setFlashMode(key: String?): Boolean

        abstract fun takePicture(): Boolean

        abstract fun getFlashMode(): String?

        abstract fun getCurrentAspectRatio(): AspectRatioOption

        abstract fun dump()

        abstract fun onHiddenChanged(hidden: Boolean)

        abstract fun onDestroy()

        abstract fun getCameraSourceType(): Int

        abstract fun imageMockResult(uri: Uri)

        /**
         * The parameters have the same shape as Activity.onRequestPermissionsResult: a request
         * code, the permissions, and one grant result per permission.
         */
        abstract fun onCameraPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)

        abstract fun getPicCorrectMode(): Boolean

        abstract fun getTakePicMode(): Boolean

        abstract fun setPicCorrectMode(isOpen: Boolean)

        /**
         * The isSingle flag sets the mode that getTakePicMode reads back.
         */
        abstract fun setTakePicMode(isSingle: Boolean)

        abstract fun getCurrentRatio(): AspectRatioOption

        abstract fun setDelayTakePicTime(delay: Int)

        abstract fun onDelayTakePicture()

        abstract fun setCameraModel(requestCode: Int)
    }
}
