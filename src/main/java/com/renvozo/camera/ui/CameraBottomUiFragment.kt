/*
 * Shows the camera screen's bottom controls: a mode tab bar, a shutter button, a gallery button
 * and a camera-switch button, which pass user actions to the presenter created in createPresenter.
 * initView wires the views from onCreateView, and onClick sends each click to a gallery, capture
 * or switch path. The gallery and capture paths first check a runtime permission, cache a grant in
 * a flag, and otherwise ask the presenter to request it. Each onResume loads the newest image on
 * the device as a rounded thumbnail for the gallery button, on a coroutine scope that onDestroy
 * cancels.
 */
package com.renvozo.camera.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.camera.CameraBottomUiPresenter
import app.prefs.BitmapUtils
import app.prefs.CameraEventReporter
import app.prefs.LatestImageFinder
import app.prefs.Logger
import com.google.android.material.tabs.TabLayout
import com.renvozo.camera.R
import com.renvozo.camera.base.ICameraBottomUiContact.AbsCameraBottomUiPresenter
import com.renvozo.camera.base.ICameraBottomUiContact.ICameraBottomUiView
import com.renvozo.mvp.base.view.MvpBaseFragment
import app.base.util.view.display.DensityUtils
import lib.util.image.ImageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraBottomUiFragment : MvpBaseFragment<ICameraBottomUiView,
        AbsCameraBottomUiPresenter>(),
        ICameraBottomUiView,
        View.OnClickListener {
    private lateinit var mTabLayout: TabLayout
    private lateinit var mBtnGallery: ImageView
    private lateinit var mBtnCamera: ImageView
    private lateinit var mBtnCameraSwitch: ImageView
    /**
     * Edge length in pixels used both to decode the gallery thumbnail and to size the gallery
     * button once a thumbnail is shown.
     */
    private val thumbnailSize: Int = DensityUtils.dpToPx(40f)
    /**
     * Once set, these flags let later clicks skip the system permission check.
     */
    private var storagePermissionGranted: Boolean = false
    private var cameraPermissionGranted: Boolean = false
    private var lastClickTime: Long = 0L
    /**
     * Coroutines start on the main thread; SupervisorJob keeps one failed child from cancelling
     * the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val tag = "CameraBottomUiFragment"
    /**
     * Value passed to the photo-click report: tab 0 sets 1 and tab 1 sets 2, so it is one more
     * than the tab position.
     */
    private var cameraMode: Int = 1
    private val clickInterval = 500

    override fun createPresenter(): AbsCameraBottomUiPresenter {
        return CameraBottomUiPresenter()
    }

    /**
     * Only a click that is not fast moves lastClickTime, so the window runs from the last accepted
     * click: with clicks at 1000, 1300 and 1600 ms, 1300 is fast (300 < 500) and 1600 is accepted
     * (600 >= 500).
     */
    private fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val isFast = now - lastClickTime < clickInterval
        if (!isFast) lastClickTime = now
        return isFast
    }

    fun refreshAlbum() {
        // Returns without loading when the flag is unset and the storage permission check returns
        // -1.
        if (!storagePermissionGranted && ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == -1
        ) return

        // Launched on IO, decoded on Default, then applied in a child launched on Main, since
        // views may only be touched on the main thread.
        scope.launch(Dispatchers.IO) {
            val bitmap = withContext(Dispatchers.Default) {
                var bitmap: Bitmap? = null
                try {
                    val context = context!!
                    val uri = LatestImageFinder.findLatestImageUri(context)
                    var tmpBitmap: Bitmap? =
                        if (!TextUtils.isEmpty(uri.toString()))
                            BitmapUtils.loadBitmap(uri!!, thumbnailSize, thumbnailSize) else null
                    if (ImageUtils.isValid(tmpBitmap)) {
                        // The decoded bitmap is copied and its corners rounded by 4 dp; any
                        // exception is printed and the result stays null.
                        val thumbnailBitmap = ImageUtils.copy(tmpBitmap, true)
                        bitmap = BitmapUtils.roundCorners(thumbnailBitmap, DensityUtils.dpToPx(4f), true)
                        Logger.log(tag, ">>> 获取缩略图成功 <<<")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                bitmap
            }
            Logger.log(tag, "bitmap:$bitmap")
            launch(Dispatchers.Main) {
                bitmap?.let {
                    mBtnGallery.setImageBitmap(it)
                    mBtnGallery.layoutParams.width = thumbnailSize
                    mBtnGallery.layoutParams.height = thumbnailSize
                    mBtnGallery.requestLayout()
                }
            }
        }
    }

    fun initView(rootView: View) {
        mTabLayout = rootView.findViewById(R.id.rg_mode)
        mBtnGallery = rootView.findViewById(R.id.btn_gallery)
        mBtnCamera = rootView.findViewById(R.id.btn_camera)
        mBtnCameraSwitch = rootView.findViewById(R.id.btn_camera_switch)
        // Each selection tells the presenter the model index, swaps the shutter icon and updates
        // cameraMode; other tab positions do nothing.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {  // 相机高清模式
                        presenter.setCameraModel(0)
                        mBtnCamera.setImageResource(R.drawable.mtz_selector_camera_ultra)
                        cameraMode = 1
                    }
                    1 -> {  // 内置相机模式
                        presenter.setCameraModel(1)
                        mBtnCamera.setImageResource(R.drawable.mtz_selector_camera_native)
                        cameraMode = 2
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
        mBtnCamera.setOnClickListener(this)
        mBtnGallery.setOnClickListener(this)
        mBtnCameraSwitch.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_gallery -> openGalleryWithPermission()
            R.id.btn_camera -> {
                // Only the shutter is debounced; gallery and switch clicks go through each time.
                if (isFastClick()) return
                capture()
            }
            R.id.btn_camera_switch -> presenter.onSwitchCamera()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.mtz_fragment_camera_bottom_ui, container, false)
        initView(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here updates the thumbnail after returning from the gallery or taking a
        // photo.
        refreshAlbum()
    }

    override fun onDestroy() {
        // Cancels any pending thumbnail load so it cannot touch views after the fragment is
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }

    fun openGalleryWithPermission() {
        val context = context ?: return
        // Without the permission the presenter is asked to request it and the gallery is not
        // opened on this click.
        if (!storagePermissionGranted && ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) presenter.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        else {
            storagePermissionGranted = true
            openGallery()
        }
    }

    fun openGallery() {
        CameraEventReporter.reportAlbumClick()
        presenter.openGallery()
    }

    /**
     * Works like the gallery path: with no camera permission only a request is made; otherwise a
     * picture is taken and the current cameraMode is reported.
     */
    fun capture() {
        val context = context ?: return
        if (!cameraPermissionGranted && ContextCompat.checkSelfPermission(
                context, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) presenter.requestPermission(Manifest.permission.CAMERA)
        else {
            cameraPermissionGranted = true
            presenter.takePicture()
            CameraEventReporter.reportPhotographClick(cameraMode)  // 上报 拍照按钮点击
        }
    }
}
