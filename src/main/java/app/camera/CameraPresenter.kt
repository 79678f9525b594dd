/*
 * Drives the camera screen. onCreate builds a CameraHubProcessor from the view's fragment, the
 * chosen aspect ratio and camera type, and four listener objects, then prepares it, tells
 * mainPresenter the hub exists and asks for the camera permission. Most other overrides just
 * delegate to that processor, so onCreate must run before any of them. Taking a picture may wait
 * on a countdown in the view, then uses either the fast capture or the JPEG path according to
 * takePicMode. Captured bitmaps come back through the callbacks and go to mainPresenter's
 * image-process screen, and face results toggle the view's empty-face tip.
 */
package app.camera

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import app.startup.CameraInitializer
import app.face.FaceComponent
import app.face.GestureAdapter
import app.camera.hub.CameraHubProcessor
import app.util.log.Logger
import com.renvozo.camera.base.ICameraContact
import com.renvozo.library.application.BaseApplication
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import camera.params.PictureInfo
import camera.params.AspectRatioOption
import camera.params.CameraConfig
import com.renvozo.library.media.camera.MTCamera
import media.camera.listener.CameraActionListener
import media.camera.listener.CameraSetupListener
import graph.nodes.ProcessNode
import g.p.g.p.t.buffer.TextureParams
import app.camera.core.CameraHub
import graph.nodes.NodeServer
import app.camera.util2.BitmapUtils
import render.engine.frame.RenderContract.ResultCallback

/**
 * @desc : 相机业务表现层
 */
class CameraPresenter : ICameraContact.AbsCameraPresenter() {
    private val tag: String = "CameraPresenter"
    /**
     * Assigned only in onCreate. Every delegate below dereferences it, so calling one before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var mCameraHubProcessor: CameraHubProcessor
    /**
     * Countdown value passed to the view. Any value of 0 or below skips the countdown and captures
     * at once.
     */
    private var delayTakePicTime = 0

    private var takePicMode = false //拍照模式（true：系统拍照，false：快拍）

    /**
     * Stored here and also pushed into the processor with setNodeEnabled whenever it is set.
     */
    private var picCorrectMode = false //照片矫正模式

    private var server: NodeServer? = null

    //节点-相机触摸服务
    private val touchListener: GestureAdapter = object : GestureAdapter() {
        // Any single tap is forwarded to mainPresenter. Returning true reports the tap as handled.
        override fun onTap(down: MotionEvent?, up: MotionEvent?): Boolean {
            mainPresenter?.onTouchCameraLayout()
            return true
        }
    }

    //节点-人脸检测服务
    private val faceListener: FaceComponent = FaceComponent(object : FaceComponent.FaceResultListener {
        override fun onFaceResult(result: MTFaceResult?) {
            // A null result, a null faces list or an empty list all show the tip. Only at least
            // one detected face hides it.
            if (result?.faces?.isNotEmpty() == true) {
                getView().hideFaceEmptyTips()
            } else {
                getView().showFaceEmptyTips()
            }
        }
    })

    //节点-相机控制器事件返回
    private val cameraCallback = object : ProcessNode, CameraSetupListener {

        override fun onCameraSetup(camera: MTCamera, cameraParams: CameraConfig) {
            Logger.d(tag, "onCameraOpenSuccess  ${System.currentTimeMillis()}")
            // Once the camera is set up, the processor is asked to dispatch its current lifecycle
            // state.
            mCameraHubProcessor.dispatchLifecycleState()

        }

        override fun onPreviewError(openError: String) {
            Logger.d(tag, "onCameraOpenFailed")
        }

        override fun onPreviewMessage(cameraError: String) {
            Logger.d(tag, "onCameraError $cameraError")
        }

        override fun onCameraClosed() {
            Logger.d(tag, "onCameraClosed")
        }


        override fun onPreviewReady() {
            Logger.d(tag, "beforeCameraStartPreview")
        }

        override fun onPreviewResumed() {
            Logger.d(tag, "beforeCameraStopPreview")
        }

        override fun onPreviewStarted() {
            Logger.d(tag, "beforeCaptureFrame")
        }

        override fun onPreviewPaused() {
            Logger.d(tag, "afterCameraStartPreview")
        }

        override fun onPreviewAttached() {
            Logger.d(tag, "afterCameraStopPreview")
        }

        override fun onPreviewBound() {
            Logger.d(tag, "afterCaptureFrame")
        }

        override fun onPreviewSizeChanged(
            newRatio: AspectRatioOption,
            oldRatio: AspectRatioOption
        ) {
            Logger.d(tag, "beforeAspectRatioChanged")
        }

        override fun onPreviewReleased() {
            Logger.d(tag, "beforeSwitchCamera")
        }

        override fun onPreviewSurfaceChanged(currentRatio: AspectRatioOption) {
            Logger.d(tag, "afterAspectRatioChanged")
        }

        override fun onPreviewRestarted() {
            // After a camera switch, the face component's flag follows whether the active camera
            // is front-facing. FaceComponent uses that flag only to pick its minimal face size.
            // Flash is then reset through mainPresenter.
            faceListener.enabled = mCameraHubProcessor.isFrontFacing
            mainPresenter?.resetCameraFlash()
            Logger.d(tag, "afterSwitchCamera")
        }

        override fun onFirstFrameAvailable() {
            Logger.d(tag, "onFirstFrameAvailable")
            // The view's tips appear only once the first preview frame is available.
            getView().showTips()
        }

        override fun setServer(server: NodeServer) {
            Logger.d(tag, "bindServer")
        }

    }


    //节点-相机拍照返回
    private val pictureCallback = object : CameraActionListener {
        override fun onCameraFocused() {
            Logger.d(tag, "拍照之前")
        }

        override fun onCameraCapture() {
            Logger.d(tag, "拍照结束")
        }

        override fun onCameraEvent(pictureInfo: PictureInfo?) {
            // The captured picture is decoded here. When decoding yields null nothing is
            // forwarded; otherwise the bitmap goes to the image-process screen with null texture
            // params.
            val bitmap = BitmapUtils.decodeAndProcess(pictureInfo)
            if (bitmap != null) {
                gotoImageProcessFragment(bitmap, null)
                Logger.d(tag, "拍照完成")
            }
        }

        override fun onCameraDisconnected() {
            Logger.d(tag, "拍照失败")
        }

        override fun setServer(server: NodeServer?) {
            // Stores the server given to this listener in the presenter's field.
            this@CameraPresenter.server = server
        }
    }

    //节点-图片生成之后
    private val imageCallback = object : ResultCallback() {
        // Holds the origin from the latest onBitmapEnd. onBitmapStart forwards this stored bitmap,
        // not its own origin, so an end callback must already have set it or the !! throws.
        private var lastBitmap: Bitmap? = null
        override fun onBitmapStart(origin: Bitmap?, params: TextureParams?) {
            super.onBitmapStart(origin, params)
            if (origin != null) {
                // Pairs the bitmap stored by the previous end callback with the params of the
                // current start callback.
                gotoImageProcessFragment(lastBitmap!!, params)
            }
        }

        override fun onBitmapEnd(origin: Bitmap?, params: TextureParams?) {
            super.onBitmapEnd(origin, params)
            lastBitmap = origin
        }
    }

    override fun getCameraHub(): CameraHub? {
        return mCameraHubProcessor.getCameraHub()
    }

    override fun dump() {
        mCameraHubProcessor.dumpCameraHub()
    }

    override fun onCreate(
        savedInstanceState: Bundle?,
        cameraModel: Int,
        defaultAspectRatio: Int
    ) {
        CameraInitializer.init(BaseApplication.getApplication())
        // Only the registration call differs between listeners. The tap and face listeners are
        // added as plain nodes, cameraCallback as a camera node, imageCallback as the captured
        // listener and pictureCallback as the preview handler.
        mCameraHubProcessor = CameraHubProcessor.Builder().apply {
            setContext(getView().getFragment().activity)
            setContainer(getView().getFragment())
            setMode(defaultAspectRatio)
            setCameraType(cameraModel)
            setCapturedListener(imageCallback)
            setPreviewHandler(pictureCallback)
            setLegacyCameraType(getCameraSourceType())
            addCustomNode(touchListener)
            addCustomCameraNode(cameraCallback)
            addCustomNode(faceListener)
        }.build()
        // The saved state is applied before mainPresenter is told the hub exists, and the
        // permission request comes last.
        mCameraHubProcessor.prepare(savedInstanceState)
        mainPresenter?.onAfterCameraHubBuild()
        requestCameraPermission()
    }

    /**
     * Supplies 0 as the legacy camera type handed to the builder in onCreate.
     */
    override fun getCameraSourceType(): Int = 0

    private fun requestCameraPermission() {
        // Passes false as the second argument, where the bottom bar's permission requests pass
        // true.
        mainPresenter?.requestPermission(Manifest.permission.CAMERA, false)
    }

    override fun onCameraPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mCameraHubProcessor.handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun takePicture(): Boolean {
        // Returns false with no action when no view is attached. Otherwise it returns true even
        // when the capture is deferred. For example, with a delay of 3 the view animates 3 and
        // clicks are disabled until onDelayTakePicture; with 0 the capture happens immediately.
        if (!isViewAttach) {
            return false
        }
        if (delayTakePicTime > 0) {
            getView().showDelayTakePicAnim(delayTakePicTime)
            mainPresenter?.setDisableAllClick(true)
        } else {
            takePictureAuto()
        }
        return true
    }

    /**
     * 按当前拍照模式拍照
     */
    private fun takePictureAuto() {
        // Checked again because onDelayTakePicture reaches this point after the countdown, when
        // the view may have detached.
        if (!isViewAttach) {
            return
        }
        if (!takePicMode) {
            Logger.d(tag, "使用快速拍照")
            captureFastPhoto()
        } else {
            Logger.d(tag, "使用系统拍照")
            captureSystemPhoto()
        }
    }

    /**
     * 快拍
     */
    private fun captureFastPhoto() {
        // The view's capture effect runs before the processor captures, in both paths.
        getView().onPolaroidCapture()
        mCameraHubProcessor.capture()
    }

    /**
     * 系统拍照
     */
    private fun captureSystemPhoto() {
        getView().onPolaroidCapture()
        mCameraHubProcessor.takeJpegPicture()
    }

    override fun onDelayTakePicture() {
        // Re-enables the clicks that takePicture disabled when it started the countdown, then
        // captures.
        mainPresenter?.setDisableAllClick(false)
        takePictureAuto()
    }

    override fun switchCamera() {
        mCameraHubProcessor.switchCamera()
    }

    override fun setCameraModel(cameraModel: Int) {
        // The camera model value is applied to the processor as its lifecycle state.
        mCameraHubProcessor.setLifecycleState(cameraModel)
    }

    override fun onHiddenChanged(hide: Boolean) {
        Logger.d(tag, "hidden = $hide")
        mCameraHubProcessor.handleHiddenChanged(hide)
    }

    override fun onDestroy() {
        mCameraHubProcessor.release()
    }

    override fun setDelayTakePicTime(delayTakePicTime: Int) {
        this.delayTakePicTime = delayTakePicTime
    }

    override fun getCurrentAspectRatio(): AspectRatioOption {
        return mCameraHubProcessor.getCurrentRatio()
    }

    override fun switchAspectRatio(ratio: AspectRatioOption?) {
        mCameraHubProcessor.switchAspectRatio(ratio)
    }

    override fun resumePreview() {
        Logger.d(tag, ">>> resumePreview <<<")
        mCameraHubProcessor.resumePreview()
    }

    override fun getCurrentRatio(): AspectRatioOption {
        return mCameraHubProcessor.getCurrentRatio()
    }

    override fun setFlashMode(flashMode: String?): Boolean {
        // The current takePicMode is passed along so the processor can apply the flash for the
        // active capture path.
        return mCameraHubProcessor.setFlashMode(flashMode, takePicMode)
    }

    override fun getFlashMode(): String? {
        return mCameraHubProcessor.cameraName
    }

    /**
     * 导入图片模拟相机拍照结果
     */
    override fun imageMockResult(uri: Uri) {
        // The imported image goes to the image-process screen as a Uri, skipping the capture
        // callbacks and bitmap decoding.
        mainPresenter?.gotoImageProcessFragment(uri)
    }

    /**
     * 设置拍照模式，false：快速拍照，true：系统拍照
     */
    override fun setTakePicMode(takePicMode: Boolean) {
        this.takePicMode = takePicMode
    }

    /**
     * 是否设置照片矫正模式，true：矫正，false：不矫正
     */
    override fun setPicCorrectMode(picCorrectMode: Boolean) {
        this.picCorrectMode = picCorrectMode
        // The same flag switches the processor's node on or off, so the two always match after
        // this call.
        mCameraHubProcessor.setNodeEnabled(picCorrectMode)
    }

    /**
     * 获取当前拍照模式
     */
    override fun getTakePicMode(): Boolean {
        return takePicMode
    }

    /**
     * 获取当前图片矫正模式
     */
    override fun getPicCorrectMode(): Boolean {
        return picCorrectMode
    }

    private fun gotoImageProcessFragment(bitmap: Bitmap, params: TextureParams?) {
        // The capture callbacks all end here. If mainPresenter is null, the bitmap is dropped.
        mainPresenter?.gotoImageProcessFragment(bitmap, params)
    }
}
