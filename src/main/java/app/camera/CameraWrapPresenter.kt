/*
 * Routes calls between sibling sub-presenters by passing itself to PresenterLocator, which returns
 * the camera, top-UI or image-process presenter. Camera queries and commands go to the camera
 * presenter, top-bar events go to the top-UI presenter, and image input goes to the image-process
 * presenter. Fragment visibility, permissions, gallery and upload are handled by its own view.
 * Each lookup can yield null, so calls are skipped and getters return a fixed default.
 */
package app.camera

import android.graphics.Bitmap
import android.net.Uri
import com.renvozo.camera.base.ICameraWrapContact
import com.renvozo.library.media.camera.common.AspectRatioGroup
import camera.params.AspectRatioOption
import app.camera.core.CameraHub
import g.p.g.p.t.buffer.TextureParams
import app.util.LogUtil

class CameraWrapPresenter : ICameraWrapContact.AbsCameraWrapPresenter(){

    private val tag = "CameraWrapPresenter"

    /**
     * Null when no camera presenter is found, and callers must handle that.
     */
    override fun getCameraHub(): CameraHub?  {
        return PresenterLocator.getCameraPresenter(this)?.getCameraHub()
    }

    /**
     * Runs after the camera hub exists, so the image-process fragment is created only once a hub
     * is available to it.
     */
    override fun onAfterCameraHubBuild() {
        view.initImageProcessFragment()
    }

    override fun getFlashMode(): String? {
        return PresenterLocator.getCameraPresenter(this)?.getFlashMode()
    }

    /**
     * Touching the layout first lets the top-UI presenter react, and possibly shoot, before the
     * flash mode changes; returns false if no camera presenter is found.
     */
    override fun setFlashMode(flashMode: String?): Boolean {
        onTouchCameraLayout()
        return PresenterLocator.getCameraPresenter(this)?.setFlashMode(flashMode) ?: false
    }

    override fun getPicCorrectMode(): Boolean {
        return PresenterLocator.getCameraPresenter(this)?.getPicCorrectMode() ?: false
    }

    override fun setPicCorrectMode(correctMode: Boolean) {
        PresenterLocator.getCameraPresenter(this)?.setPicCorrectMode(correctMode)
    }

    override fun getTakePicMode(): Boolean {
        // Defaults to true when the camera presenter is missing, unlike the false defaults of the
        // other boolean getters.
        return PresenterLocator.getCameraPresenter(this)?.getTakePicMode() ?: true
    }

    override fun takePicture() {
        // Called before the shot so the top UI sees the same touch event a tap would give.
        onTouchCameraLayout()
        PresenterLocator.getCameraPresenter(this)?.takePicture()
    }

    override fun switchCamera() {
        onTouchCameraLayout()
        PresenterLocator.getCameraPresenter(this)?.switchCamera()
    }

    override fun getCurrentRatio(): AspectRatioOption {
        // Falls back to ratio4To3, while CameraTopUiPresenter falls back to ratio3To4.
        return PresenterLocator.getCameraPresenter(this)?.getCurrentRatio() ?: AspectRatioGroup.ratio4To3
    }

    override fun setCameraModel(model: Int) {
        PresenterLocator.getCameraPresenter(this)?.setCameraModel(model)
    }

    override fun imageMockResult(uri: Uri) {
        LogUtil.log(tag, "imageMockResult: $uri")
        PresenterLocator.getCameraPresenter(this)?.imageMockResult(uri)
    }

    override fun dump() {
        PresenterLocator.getCameraPresenter(this)?.dump()
    }

    override fun resumePreview() {
        PresenterLocator.getCameraPresenter(this)?.resumePreview()
    }

    override fun gotoImageProcessFragment(bitmap: Bitmap, params: TextureParams?) {
        // Does not show the fragment here; the image-process presenter asks its main presenter to
        // show it once a result bitmap is ready.
        PresenterLocator.getImageProcessPresenter(this)?.setInputBitmap(bitmap, params)
    }

    override fun gotoImageProcessFragment(uri: Uri) {
        // For a gallery image the fragment is shown before loading starts, so the view is up while
        // the image decodes in the background.
        view.showImageProcessFragment()
        PresenterLocator.getImageProcessPresenter(this)?.showGalleryImage(uri)
    }

    override fun onFirstFrameAvailable() {
        PresenterLocator.getCameraTopUiPresenter(this)?.onFirstFrameAvailable()
    }

    override fun showCameraTopUiLayout() {
        PresenterLocator.getCameraTopUiPresenter(this)?.showCameraTopUiLayout()
    }

    override fun hideCameraTopUiLayout() {
        PresenterLocator.getCameraTopUiPresenter(this)?.hideCameraTopUiLayout()
    }

    override fun onTouchCameraLayout() {
        PresenterLocator.getCameraTopUiPresenter(this)?.onTouchCameraLayout()
    }

    override fun resetCameraFlash() {
        PresenterLocator.getCameraTopUiPresenter(this)?.resetCameraFlash()
    }

    override fun setDelayTakePicTime(delayTime: Int) {
        PresenterLocator.getCameraPresenter(this)?.setDelayTakePicTime(delayTime)
    }

    override fun onCameraPermissionsResult(requestCode: Int, permissions: Array<String>,
                                           grantResults: IntArray) {
        PresenterLocator.getCameraPresenter(this)?.onCameraPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setDisableAllClick(disable: Boolean) {
        view.setDisableAllClick(disable)
    }

    override fun finishActivity() {
        // Skips the call when no view is attached, so a late finish request after detach does
        // nothing.
        if (!isViewAttach) { return }
        view.finishActivity()
    }

    override fun requestPermission(permission: String, shouldShowRationale: Boolean) {
        view.requestPermission(permission, shouldShowRationale)
    }

    override fun backImageProcessView() {
        view.hideImageProcessFragment()
    }

    override fun showImageProcessFragment() {
        view.showImageProcessFragment()
    }

    override fun openGallery() {
        view.openGallery()
        // Opening the gallery also resets the flash state in the top bar.
        PresenterLocator.getCameraTopUiPresenter(this)?.resetCameraFlash()
    }

    override fun uploadResult() {
        view.uploadResult()
    }
}
