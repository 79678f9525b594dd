/*
 * Declares the top camera bar contract. The view shows or hides its layout, resets flash, and
 * reacts to the first preview frame and to touches on the camera layout. The abstract presenter is
 * a sub-presenter of the camera wrap presenter. It mirrors those view calls and adds flash, ratio,
 * correction-mode, delay and touch-capture queries.
 */
package com.renvozo.camera.base

import camera.params.AspectRatioOption
import mvp.contract.MvpView

interface ICameraTopUiContact {

    interface ICameraTopUIView : MvpView {
        fun showCameraTopUiLayout()

        fun hideCameraTopUiLayout()

        fun resetCameraFlash()

        fun onFirstFrameAvailable()

        fun onTouchCameraLayout()
    }

    abstract class AbsCameraTopUiPresenter : BaseSubPresenter<ICameraTopUIView, ICameraWrapContact.AbsCameraWrapPresenter>() {

        abstract fun showCameraTopUiLayout()

        abstract fun hideCameraTopUiLayout()

        abstract fun getCurrentRatio(): AspectRatioOption

        abstract fun onFirstFrameAvailable()

        abstract fun finishActivity()

        abstract fun getFlashMode(): String?

        abstract fun setFlashMode(key: String?): Boolean

        abstract fun getPicCorrectMode(): Boolean

        abstract fun setPicCorrectMode(isChecked: Boolean)

        abstract fun resetCameraFlash()

        abstract fun setDelayTakePicTime(delay: Int)

        abstract fun onTouchCameraLayout()

        abstract fun dump()

        abstract fun isEnableTouchTakePic(): Boolean
    }
}
