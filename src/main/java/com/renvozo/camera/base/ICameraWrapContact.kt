/*
 * Declares the contract that ties the camera screen together. Its presenter extends
 * BaseMainPresenter, so it owns the sub-presenter registry. It also implements IImageProcessSlice,
 * so one instance satisfies the main-presenter type of the camera, top-UI, bottom-UI and
 * image-process sub-presenters. The view covers gallery opening, uploading, finishing,
 * permissions, click blocking and showing or hiding the image-process fragment.
 */
package com.renvozo.camera.base

import android.graphics.Bitmap
import android.net.Uri
import camera.params.AspectRatioOption
import g.p.g.p.t.buffer.TextureParams
import mvp.contract.MvpView

interface ICameraWrapContact {

    interface ICameraWrapView : MvpView {

        fun openGallery()

        fun uploadResult()

        fun finishActivity()

        fun requestPermission(permission: String, isNeedRecovery: Boolean)

        fun setDisableAllClick(isDisable: Boolean)

        fun initImageProcessFragment()

        fun showImageProcessFragment()

        fun hideImageProcessFragment()

    }

    /**
     * Camera, top-UI and bottom-UI sub-presenters name this class as their main presenter type.
     * Image-process sub-presenters see it only through IImageProcessSlice.
     */
    abstract class AbsCameraWrapPresenter :
            BaseMainPresenter<ICameraWrapView>(),
            IImageProcessContact.IImageProcessSlice {

        abstract fun openGallery()

        abstract fun takePicture()

        abstract fun switchCamera()

        abstract fun resumePreview()

        abstract fun getFlashMode(): String?

        abstract fun setFlashMode(key: String?): Boolean

        abstract fun getCurrentRatio(): AspectRatioOption

        abstract fun onFirstFrameAvailable()

        abstract fun onAfterCameraHubBuild()

        abstract fun hideCameraTopUiLayout()

        /**
         * Gives two entry points into image processing: one from a Uri, and one from a Bitmap with
         * optional TextureParams.
         */
        abstract fun gotoImageProcessFragment(uri: Uri)

        abstract fun gotoImageProcessFragment(bitmap: Bitmap, textureParams: TextureParams?)

        /**
         * Has the same signature as the view's requestPermission.
         */
        abstract fun requestPermission(permission: String, isNeedRecovery: Boolean)

        abstract fun finishActivity()

        abstract fun imageMockResult(uri: Uri)

        abstract fun getPicCorrectMode(): Boolean

        abstract fun setPicCorrectMode(isOpen: Boolean)

        abstract fun resetCameraFlash()

        abstract fun setDelayTakePicTime(delay: Int)

        abstract fun setCameraModel(requestCode: Int)

        abstract fun setDisableAllClick(isDisable: Boolean)

        abstract fun onTouchCameraLayout()

        abstract fun showCameraTopUiLayout()

        abstract fun onCameraPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    }
}
