/*
 * Takes a camera bitmap or a gallery image, runs it through a face-node pipeline and shows and
 * uploads the result. initImageHub must run first, because it creates the main-thread handler and
 * the FaceNodeController; until then setInputBitmap and the face callback post to a null handler
 * and are dropped. setInputBitmap goes to the main thread and starts the hub with the bitmap.
 * hubCallback receives a result as a texture or bitmap, or an error, and showResultOnUi makes that
 * result the new inputBitmap. clickConfirm encodes inputBitmap on a worker task and releaseBitmap
 * recycles it, both under the presenter's lock, so a confirm never encodes a bitmap that is being
 * recycled.
 */
package app.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.renvozo.camera.base.IImageProcessContact
import com.renvozo.camera.bean.DataResultBean
import com.renvozo.library.application.BaseApplication
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import app.camera.hub.FaceNodeController
import app.camera.util2.MainThread2
import app.data.DataResultHolder
import app.face.FaceComponent
import app.util.LogUtil
import app.prefs.BitmapUtils
import app.runtime.task.Task
import app.runtime.task.TaskExecutor
import media.util.device.DensityUtils
import graph.nodes.NodeServer
import media.camera.listener.ErrorListener
import media.input.image.BitmapImageInputData
import media.input.image.ImageInput
import media.output.result.BitmapResult
import media.output.result.FrameResult
import render.util.ImageDebug
import g.p.g.p.t.buffer.TextureParams
import java.io.InputStream

class ImageProcessPresenter: IImageProcessContact.AbsImageProcessPresenter<IImageProcessContact.IImageProcessView>(){

    private val TAG = "ImageProcessPresenter"

    private var imageHub: FaceNodeController? = null

    private var inputBitmap: Bitmap? = null

    private var mainHandler: Handler? = null

    /**
     * Passed to FaceNodeController as its mode; it stays 0 in this class.
     */
    private var mode = 0

    /**
     * Source flag read by clickConfirm: set true by setInputBitmap and false by showGalleryImage.
     */
    private var fromCamera = false

    // Shows the no-face dialog when detection finds no face at all
    private val faceDetector = FaceComponent(object : FaceComponent.FaceResultListener {

        override fun onFaceResult(result: MTFaceResult?) {
            // The result may arrive off the main thread, so the dialog is posted through
            // mainHandler; a faces list that is present but non-empty shows nothing.
            if (result == null || result.faces == null || result.faces.size == 0) {
                mainHandler?.post(object : Runnable {
                    override fun run() {
                        view.showNoFaceDialog()

                    }
                })
            }
        }
    })

    override fun dump() {
        mainPresenter?.dump()
    }

    override fun getTakePicMode(): Boolean {
        return mainPresenter?.getTakePicMode() ?: true
    }

    override fun initImageHub(bundle: Bundle?, fragment: Fragment) {
        mainHandler = Handler(Looper.getMainLooper())
        // hubCallback is declared below but is already initialized at construction, so it is set
        // by the time this runs; the camera hub may be null if the main presenter has none.
        imageHub = FaceNodeController(mode, mainPresenter?.getCameraHub(), faceDetector, hubCallback)
        imageHub?.createFaceNodeRunner(bundle, fragment)
    }

    private fun startProcessing(bitmap: Bitmap, params: TextureParams?) {
        // The order matters: the hub must be active before it accepts input, and refreshFaceNodes
        // then processes the input just applied.
        imageHub?.startIfInactive()
        val input = BitmapImageInputData(bitmap)
        imageHub?.applyInputData(input)
        imageHub?.refreshFaceNodes()
    }

    override fun onHiddenChanged(hidden: Boolean) {

    }

    private fun releaseBitmap() {
        // Same lock as clickConfirm, so a confirm in progress finishes encoding before the bitmap
        // is recycled.
        synchronized(this) {
            inputBitmap?.recycle()
            inputBitmap = null
        }
        // Cleared after the lock is released so the view never shows the recycled bitmap.
        view.clearImageViewCache()
    }

    private fun refreshResultView(bitmap: Bitmap?) {
        // Runs inline on the main thread or is posted there; a null bitmap leaves the view
        // unchanged.
        MainThread2.runNowOrPost(object : Runnable {
            override fun run() {
                bitmap?.let {
                    view.refreshResultIv(it)
                }
            }
        })
    }

    private fun showResultOnUi(bitmap: Bitmap) {
        MainThread2.runNowOrPost(object : Runnable {
            override fun run() {
                // The processed result replaces the input, so a later confirm uploads the
                // processed image, not the original.
                inputBitmap = bitmap
                view.refreshResultIv(bitmap)
                mainPresenter?.showImageProcessFragment()
            }
        })
    }

    override fun getInputBitmap(): Bitmap? {
        return inputBitmap
    }

    override fun setInputBitmap(bitmap: Bitmap, params: TextureParams?) {
        // Dropped silently if initImageHub has not run yet, because mainHandler is still null.
        mainHandler?.post(object : Runnable {
            public override fun run() {
                fromCamera = true
                inputBitmap = bitmap
                LogUtil.log(TAG, "time = " + System.currentTimeMillis())
                startProcessing(bitmap, params)
            }
        })

    }

    override fun clickBack() {
        imageHub?.pauseIfActive()
        mainPresenter?.backImageProcessView()
        releaseBitmap()
    }

    override fun clickConfirm(context: Context?) {
        // Encoding runs on a TaskExecutor task to keep it off the UI thread; nothing is uploaded
        // if the bitmap is null or already recycled.
        TaskExecutor.submit(object : Task("clickConfirm") {
            override fun execute() {
                synchronized(this@ImageProcessPresenter) {
                val bitmap = inputBitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    var base64 = BitmapUtils.encodeToBase64(bitmap)
                    // 1 when the bitmap was encoded, 0 otherwise
                    val code = if (base64 == null) 0 else 1
                    // 2 for a camera shot, 1 for a gallery image
                    val from = if (fromCamera) 2 else 1
                    DataResultHolder.setResult(DataResultBean(code, base64, from))
                    mainPresenter?.uploadResult()
                }
                }
            }
        })
    }

    override fun showGalleryImage(uri: Uri?) {
        // A null uri returns before fromCamera changes.
        uri?: return
        fromCamera = false
        TaskExecutor.submit(object : Task("showGalleryImage") {
            override fun execute() {
                var inputStream: InputStream? = null
                try {
                    inputStream = BaseApplication.getApplication().contentResolver.openInputStream(uri)
                    // Read only the image bounds to compute the target size
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // The stream is read only for the dimensions; Glide later loads the uri
                    // itself.
                    BitmapFactory.decodeStream(inputStream, null, options)
                    val maxWidth: Int = DensityUtils.getMaxWidth()
                    var scale = 1.0f
                    // Only downscales, and only if the max width is known. For example, with a
                    // 4000x3000 image and maxWidth 1080, scale is 0.27 and the target is 1080x810.
                    // An image narrower than maxWidth keeps its own size.
                    if (maxWidth > 0 && maxWidth < options.outWidth) {
                        scale = maxWidth / options.outWidth.toFloat()
                    }
                    val targetWidth: Float = options.outWidth * scale
                    val targetHeight: Float = options.outHeight * scale
                    val bitmap = Glide.with(BaseApplication.getApplication())
                        .asBitmap()
                        .override(targetWidth.toInt(), targetHeight.toInt())
                        .load(uri)
                        .submit().get()
                    showResultOnUi(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any decode or load failure ends in a toast posted to the main thread; no
                    // result is shown.
                    MainThread2.runNowOrPost(object : Runnable {
                        override fun run() {
                            Toast.makeText(BaseApplication.getApplication(), "图片处理失败", Toast.LENGTH_SHORT).show()
                        }
                    })
                } finally {
                    // Closes the bounds stream whether decoding succeeded or failed.
                    if (inputStream != null) {
                        inputStream.close()
                    }
                }
            }
        })
    }

    private val  hubCallback: ErrorListener  = object : ErrorListener {
        override fun setServer(server: NodeServer?) {
            LogUtil.log(TAG, "bindServer time = " + System.currentTimeMillis())
        }

        override fun onFrameDataError(imageInput: ImageInput?, frameResult: FrameResult?) {
            LogUtil.log(TAG, "time = " + System.currentTimeMillis())
            frameResult?.let {
                val data = it.data
                // Builds a bitmap from the frame result's fboId, width and height, then shows it
                // like any other result.
                var bitmap = ImageDebug.toBitmap(data.fboId, data.width, data.height)
                showResultOnUi(bitmap)
            }
        }

        override fun onFrameDataWarning(imageInput: ImageInput?, bitmapResult: BitmapResult?) {
            LogUtil.log(TAG, "onImageProcessed time " + System.currentTimeMillis())
            bitmapResult?.let {
                val bitmap = it.data
                bitmap?.let { showResultOnUi(it) }
            }
        }

        override fun onFrameDataMessage(imageInput: ImageInput?, code: String?, msg: String?) {
            // On an error message the view goes back to the current input bitmap.
            refreshResultView(inputBitmap)
            Toast.makeText(BaseApplication.getApplication(), "图片处理失败", Toast.LENGTH_SHORT).show()
            if (code != null && msg != null) {
                LogUtil.log(TAG, "onImageProcessedError:[code:$code],[msg:$msg]")
            }
        }

    }
}
