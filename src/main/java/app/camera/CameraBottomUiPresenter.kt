/*
 * Each override is a one-line, null-safe pass-through, so nothing happens until mainPresenter is
 * set. onSwitchCamera maps to switchCamera. requestPermission always passes true as the second
 * argument, unlike CameraPresenter's own camera request, which passes false.
 */
package app.camera

import com.renvozo.camera.base.ICameraBottomUiContact

/**
 * @desc : 底部操作栏的事件，统一转发给主Presenter处理
 */
class CameraBottomUiPresenter : ICameraBottomUiContact.AbsCameraBottomUiPresenter() {

    override fun setCameraModel(cameraModel: Int) {
        mainPresenter?.setCameraModel(cameraModel)
    }

    override fun takePicture() {
        mainPresenter?.takePicture()
    }

    override fun openGallery() {
        mainPresenter?.openGallery()
    }

    override fun onSwitchCamera() {
        mainPresenter?.switchCamera()
    }

    override fun requestPermission(permission: String) {
        mainPresenter?.requestPermission(permission, true)
    }
}
