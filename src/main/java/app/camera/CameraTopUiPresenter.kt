/*
 * Relays top-bar camera actions such as flash, correction mode, aspect ratio, delay timer and
 * finishing to mainPresenter, and passes UI events such as flash reset, first frame, show/hide and
 * touch to the view. Getters fall back to defaults when mainPresenter is null: false for
 * correction mode and flash changes, ratio3To4 for the ratio and null for the flash mode. A touch
 * on the camera layout always reaches the view first and only then may trigger a shot.
 */
package app.camera

import com.renvozo.camera.base.ICameraTopUiContact
import com.renvozo.library.media.camera.common.AspectRatioGroup
import camera.params.AspectRatioOption

class CameraTopUiPresenter : ICameraTopUiContact.AbsCameraTopUiPresenter(){

    /**
     * Starts false; onTouchCameraLayout takes a picture only while this is true, and
     * isEnableTouchTakePic reports it.
     */
    private var enableTouchTakePic: Boolean = false

    override fun finishActivity() {
        mainPresenter?.finishActivity()
    }

    override fun dump() {
        mainPresenter?.dump()
    }

    override fun getPicCorrectMode(): Boolean {
        return mainPresenter?.getPicCorrectMode()?: false
    }

    override fun setPicCorrectMode(correctMode: Boolean) {
        mainPresenter?.setPicCorrectMode(correctMode)
    }

    override fun getCurrentRatio(): AspectRatioOption {
        return mainPresenter?.getCurrentRatio() ?: AspectRatioGroup.ratio3To4
    }

    override fun getFlashMode(): String? {
        return mainPresenter?.getFlashMode()
    }

    override fun setFlashMode(flashMode: String?): Boolean {
        return mainPresenter?.setFlashMode(flashMode) ?: false
    }

    override fun resetCameraFlash() {
        view.resetCameraFlash()
    }

    override fun onFirstFrameAvailable() {
        view.onFirstFrameAvailable()
    }

    override fun setDelayTakePicTime(delayTime: Int) {
        mainPresenter?.setDelayTakePicTime(delayTime)
    }

    override fun showCameraTopUiLayout() {
        view.showCameraTopUiLayout()
    }

    override fun hideCameraTopUiLayout() {
        view.hideCameraTopUiLayout()
    }

    override fun onTouchCameraLayout() {
        view.onTouchCameraLayout()
        // The view is notified on every touch, whether or not a shot follows.
        if (enableTouchTakePic) {
            mainPresenter?.takePicture()
        }
    }

    override fun isEnableTouchTakePic(): Boolean {
        return enableTouchTakePic
    }
}
