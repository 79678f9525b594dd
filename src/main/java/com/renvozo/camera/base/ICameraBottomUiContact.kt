/*
 * Declares the bottom camera controls contract: a marker view and a sub-presenter, bound to the
 * camera wrap presenter, for gallery, capture, switching, permission and mode actions.
 */
package com.renvozo.camera.base

import mvp.contract.MvpView

interface ICameraBottomUiContact {

    interface ICameraBottomUiView : MvpView

    abstract class AbsCameraBottomUiPresenter
        : BaseSubPresenter<ICameraBottomUiView, ICameraWrapContact.AbsCameraWrapPresenter>() {

        abstract fun openGallery()

        abstract fun takePicture()

        abstract fun onSwitchCamera()

        abstract fun requestPermission(permission: String)

        abstract fun setCameraModel(requestCode: Int)
    }
}
