/*
 * Hosts the camera screen. It holds a preview fragment, top and bottom UI fragments, a permission
 * explanation overlay and a processing fragment, and it ties each fragment's presenter to this
 * activity's CameraWrapPresenter through PresenterBinder. onCreate either builds the fragments or
 * restores them from saved state, then sizes the preview and bottom areas once layout heights are
 * known. From then on the presenter drives the screen through the ICameraWrapView methods: asking
 * for camera or storage permission, opening the gallery, swapping the preview and processing
 * fragments, blocking touches and finishing with RESULT_OK. The mode and title extras choose the
 * lens position and the top title.
 */
package com.renvozo.camera.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renvozo.camera.R
import com.renvozo.camera.base.ICameraWrapContact.AbsCameraWrapPresenter
import com.renvozo.camera.base.ICameraWrapContact.ICameraWrapView
import com.renvozo.library.application.BaseApplication
import com.renvozo.mvp.base.view.MvpBaseActivity
import com.renvozo.mvp.base.view.MvpBaseFragment
import app.camera.CameraWrapPresenter
import lib.modules.camera.setting.CameraSettingPrefer
import lib.modules.camera.util.DirectController
import app.prefs.IdPhotoPermissionPrefs
import app.prefs.PresenterBinder
import lib.modules.base.util.display.DensityUtils
import mvp.contract.MvpPresenter
import app.webview.media.WebViewUtils

/**
 *@description 相机
 */
class CameraActivity : MvpBaseActivity<ICameraWrapView, AbsCameraWrapPresenter>(), ICameraWrapView {
    override fun createPresenter(): AbsCameraWrapPresenter {
        return CameraWrapPresenter()
    }

    /**
     * Links a fragment's presenter to this activity's presenter. presenter!! throws if the
     * activity presenter is still null, so call this only after super.onCreate.
     */
    private fun bindPresenter(p: MvpPresenter<*>) {
        PresenterBinder.bindPresenters(presenter!!, p)
    }



    private lateinit var mCameraFragment: CameraFragment
    private lateinit var mCameraTopUiFragment: CameraTopUiFragment
    private lateinit var mCameraBottomUiFragment: CameraBottomUiFragment

    /**
     * 照片的处理界面
     */
    private var mPictureResultFragment: MvpBaseFragment<*, *>? = null

    private lateinit var mCameraTopLayout: FrameLayout
    private lateinit var mCameraBottomLayout: FrameLayout
    /**
     * 相机预览界面
     */
    private lateinit var mCameraPreviewLayout: FrameLayout
    /**
     * Explains a pending permission request. It is shown just before the system dialog appears and
     * hidden again in onRequestPermissionsResult.
     */
    private lateinit var mCameraPermissionLayout: FrameLayout
    private lateinit var mPermissionDesc: TextView
    private lateinit var mPermissionTitle: TextView


    /**
     * 为 true 时拦截所有触摸事件
     */
    private var disableAllClick = false

    /**
     * 把屏幕亮度调到 0.75
     */
    private fun setMaxScreenBrightness() {
        // A failure here is only printed, so the screen still opens at the current brightness.
        try {
            val lp = this.window.attributes
            lp.screenBrightness = 0.75f
            this.window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 根据 mode 设置镜头位置，然后创建 CameraFragment
     */
    private fun createCameraFragment() {
        val intent = intent
        // Mode 1 stores lens position true. Any other value, including the default 0 when the
        // extra is missing, stores false. The choice is saved in CameraSettingPrefer before the
        // fragment is created.
        val type = intent.getIntExtra("mode", 0)
        if (type == 1) {
            CameraSettingPrefer.getInstance().setLensPosition(true)
        } else {
            CameraSettingPrefer.getInstance().setLensPosition(false)
        }
        mCameraFragment = CameraFragment()
    }

    /**
     * 上部的Ui
     */
    private fun createTopUiFragment() {
        val intent = intent
        val title = intent.getStringExtra("title")
        val bundle = Bundle()
        // The title is forwarded only when it is non-empty; otherwise the top fragment gets no
        // title argument at all.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title)
        }
        mCameraTopUiFragment = CameraTopUiFragment()
        mCameraTopUiFragment!!.arguments = bundle
    }

    /**
     * 底部的Ui
     */
    private fun createBottomUiFragment() {
        mCameraBottomUiFragment = CameraBottomUiFragment()
    }

    /**
     * 照片的处理预览
     */
    private fun createImageProcessFragment() {
        mPictureResultFragment = ImageProcessFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepScreenOn()
        setMaxScreenBrightness()
        setContentView(R.layout.mtz_activity_camera)
        mCameraTopLayout = findViewById<View>(R.id.camera_top_ui_fragment) as FrameLayout
        mCameraPreviewLayout = findViewById<View>(R.id.camera_fragment) as FrameLayout
        mCameraBottomLayout = findViewById<View>(R.id.camera_bottom_ui_fragment) as FrameLayout
        mCameraPermissionLayout = findViewById<View>(R.id.camera_permission_ui_fragment) as FrameLayout
        // Stays hidden until requestPermission shows it for a dialog.
        mCameraPermissionLayout!!.visibility = View.GONE
        mPermissionDesc = findViewById<View>(R.id.tv_permission_dialog_desc) as TextView
        mPermissionTitle = findViewById<View>(R.id.tv_permission_dialog_title) as TextView

        // Heights are only known after layout, so the split between preview and bottom area is
        // computed in the first layout callback.
        mCameraPreviewLayout!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val previewHeight = mCameraPreviewLayout!!.height
                val topHeight = mCameraTopLayout!!.height
                val bottomHeight: Int
                // 底部剩余高度不小于 134 时直接使用剩余高度
                if (DensityUtils.getScreenHeight() - topHeight - previewHeight >= DensityUtils.dp2px(134f)) {
                    bottomHeight = DensityUtils.getScreenHeight() - previewHeight - topHeight
                } else {
                    // 否则压缩预览高度，底部固定为 134
                    mCameraPreviewLayout!!.layoutParams.height = DensityUtils.getScreenHeight() - DensityUtils.dp2px(134f) - topHeight
                    bottomHeight = DensityUtils.dp2px(134f)
                }
                mCameraBottomLayout!!.layoutParams.height = bottomHeight
                // Removing the listener makes the calculation run only on the first layout pass,
                // so the heights set here do not trigger another round.
                mCameraPreviewLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // On a fresh start all three fragments are created and added together. The processing
        // fragment is added later by initImageProcessFragment.
        if (savedInstanceState == null) {
            createCameraFragment()
            createTopUiFragment()
            createBottomUiFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.camera_fragment, mCameraFragment!!)
                    .add(R.id.camera_top_ui_fragment, mCameraTopUiFragment!!)
                    .add(R.id.camera_bottom_ui_fragment, mCameraBottomUiFragment!!)
                    .commitAllowingStateLoss()
        } else {
            // On restore, the fragment manager has already recreated the fragments. They are
            // looked up by the keys written in onSaveInstanceState instead of being created again.
            mCameraFragment = supportFragmentManager.getFragment(savedInstanceState, "fragment_key_camera") as CameraFragment
            if (mCameraFragment == null) {
                createCameraFragment()
            }
            mCameraTopUiFragment = supportFragmentManager.getFragment(savedInstanceState, "fragment_key_top_ui") as CameraTopUiFragment
            if (mCameraFragment == null) {
                createCameraFragment()
            }
            mCameraBottomUiFragment = supportFragmentManager.getFragment(savedInstanceState, "fragment_key_bottom_ui") as CameraBottomUiFragment
            if (mCameraBottomUiFragment == null) {
                createBottomUiFragment()
            }
            // A restored processing fragment is bound here because initImageProcessFragment skips
            // all of its work once the field is non-null.
            mPictureResultFragment = supportFragmentManager.getFragment(savedInstanceState, "fragment_key_picture_result") as MvpBaseFragment<*, *>
            mPictureResultFragment?.let { bindPresenter(it.presenter) }
        }
        // These three bindings run on both paths, after the fragments exist.
        bindPresenter(mCameraFragment.presenter)
        bindPresenter(mCameraTopUiFragment.presenter)
        bindPresenter(mCameraBottomUiFragment.presenter)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        supportFragmentManager.putFragment(outState, "fragment_key_camera", mCameraFragment)
        supportFragmentManager.putFragment(outState, "fragment_key_top_ui", mCameraTopUiFragment)
        supportFragmentManager.putFragment(outState, "fragment_key_bottom_ui", mCameraBottomUiFragment)
        supportFragmentManager.putFragment(outState, "fragment_key_picture_result", mPictureResultFragment!!)
    }

    override fun onDestroy() {
        // The fragments are removed before super.onDestroy, with a commit that tolerates state
        // already having been saved.
        supportFragmentManager.beginTransaction()
                .remove(mCameraFragment!!)
                .remove(mCameraBottomUiFragment!!)
                .remove(mCameraTopUiFragment!!)
                .remove(mPictureResultFragment!!)
                .commitAllowingStateLoss()
        super.onDestroy()
        DirectController.d("CameraActivity", "onDestroy")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1000 is the camera request: its result goes to the presenter. Code 2000 is the
        // storage request: the gallery opens only if the first result is granted. An empty result
        // array gives null, so nothing opens.
        if (requestCode == 1000) {
            presenter!!.onCameraPermissionsResult(requestCode, permissions, grantResults)
            hidePermissionLayout()
        } else if (requestCode == 2000) {
            hidePermissionLayout()
            val ret = grantResults.firstOrNull()
            if (ret != null && ret == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
    }


    override fun finishActivity() {
        this.finish()
    }

    override fun requestPermission(permission: String, forceOpenAppSetting: Boolean) {
        // Below API 23, or when the permission is already granted, the presenter is told directly.
        // It receives request code -1 and a single granted result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                presenter!!.onCameraPermissionsResult(-1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
            } else {
                if (permission == Manifest.permission.CAMERA) {
                    // The system dialog is shown at most once per permission, tracked by the
                    // IdPhotoPermissionPrefs flags. After that, camera goes to the app settings
                    // page only when forceOpenAppSetting is true.
                    if (!IdPhotoPermissionPrefs.cameraPermission) {
                        mPermissionTitle!!.text = getString(R.string.mtz_text_permission_dialog_camera_title)
                        mPermissionDesc!!.text = String.format(getString(R.string.mtz_text_permission_dialog_camera_desc), WebViewUtils.getAppName(this))
                        mCameraPermissionLayout!!.visibility = View.VISIBLE
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1000)
                        // The flag is set as soon as the request is made, whatever the user then
                        // answers.
                        IdPhotoPermissionPrefs.cameraPermission = true
                    } else {
                        if (forceOpenAppSetting) {
                            openAppSettings()
                        }
                    }
                } else if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
                    if (!IdPhotoPermissionPrefs.storagePermission) {
                        mPermissionTitle!!.text = getString(R.string.mtz_text_permission_dialog_storage_title)
                        mPermissionDesc!!.text = String.format(getString(R.string.mtz_text_permission_dialog_storage_desc), WebViewUtils.getAppName(this))
                        mCameraPermissionLayout!!.visibility = View.VISIBLE
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2000)
                        IdPhotoPermissionPrefs.storagePermission = true
                    } else {
                        openAppSettings()
                    }
                }
            }
        } else {
            presenter!!.onCameraPermissionsResult(-1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
    }

    /**
     * Opens the system details page for this app's package, with FLAG_ACTIVITY_NEW_TASK, so the
     * user can grant the permission there.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", BaseApplication.getApplication().packageName , null)
        intent.data = uri
        startActivity(intent)
    }

    override fun uploadResult() {
        DirectController.d("CameraActivity", "关闭界面")
        // The intent carries no data. OpenCameraCommand reads the picture from DataResultHolder
        // instead.
        setResult(Activity.RESULT_OK, Intent())
        finishActivity()
    }

    private fun hidePermissionLayout() {
        mCameraPermissionLayout!!.visibility = View.GONE
    }


    override fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // The pick returns under request code 9, which onActivityResult checks.
        startActivityForResult(intent, 9)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes stop here. Only a non-null image URI reaches the
        // presenter's imageMockResult.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 9 && data != null) {
            val uri = data.data
            if (uri != null) {
                presenter!!.imageMockResult(uri)
            }
        }
    }

    override fun initImageProcessFragment() {
        // Created once and added hidden, ready for showImageProcessFragment. Its presenter is
        // bound when it is created here; a restored one is bound in onCreate.
        if (mPictureResultFragment == null) {
            createImageProcessFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.camera_result_fragment, mPictureResultFragment!!)
                    .hide(mPictureResultFragment!!)
                    .commitAllowingStateLoss()
            bindPresenter(mPictureResultFragment!!.presenter)
        }
    }

    /**
     * Needs initImageProcessFragment to have run first; the !! throws while the processing
     * fragment is null.
     */
    override fun showImageProcessFragment() {
        supportFragmentManager.beginTransaction()
                .show(mPictureResultFragment!!)
                .hide(mCameraFragment!!)
                .hide(mCameraBottomUiFragment!!)
                .hide(mCameraTopUiFragment!!)
                .commitAllowingStateLoss()

    }

    override fun hideImageProcessFragment() {
        DirectController.d("CameraActivity", "hideImageProcessFragment")
        supportFragmentManager.beginTransaction()
                .hide(mPictureResultFragment!!)
                .show(mCameraFragment!!)
                .show(mCameraTopUiFragment!!)
                .show(mCameraBottomUiFragment!!)
                .commitAllowingStateLoss()
        // Preview resumes through the presenter once the camera fragments are visible again.
        presenter!!.resumePreview()
    }

    override fun setDisableAllClick(disable: Boolean) {
        this.disableAllClick = disable
    }

    /**
     * While touches are disabled, this returns true, so the event counts as consumed and never
     * reaches any view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (!disableAllClick) {
            super.dispatchTouchEvent(ev)
        } else disableAllClick
    }
}
