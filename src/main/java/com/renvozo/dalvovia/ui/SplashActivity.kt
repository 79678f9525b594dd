/*
 * Gates app startup: it checks free space on the data partition, then the stored privacy consent,
 * and only then chooses between the ad screen and the main screen. initView starts the chain,
 * checkStorageSpace hands off to checkPrivacyDialog, and that calls initMain either at once or
 * after the user agrees. initMain races a 2-second timer against the view model's splash data, and
 * the navigated flag lets only the first navigation through. Ad eligibility depends on the
 * agreement flag, a cached or freshly downloaded image, and the minutes since adLastShowTime. When
 * onActivityResult sees request 100 with overlay permission granted, it adds a draggable overlay
 * button that opens AppConfigActivity.
 */
package com.renvozo.dalvovia.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.ActivitySplashBinding
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.ui.ad.AdActivity
import com.renvozo.dalvovia.ui.ad.SplashViewModel
import com.renvozo.dalvovia.ui.config.AppConfigActivity
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.dalvovia.utilities.DataStoreUtil
import com.renvozo.dalvovia.utilities.lru.DiskLruCacheUtil
import app.dialog.PrivacyDialog
import app.dialog.SingleButtonDialog
import app.settings.AgreementState
import app.image.download.DownloadCallback
import app.image.download.ImageDownloader
import app.system.log.AppLogger
import app.image.util.SdkLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.system.exitProcess

@Suppress("Deprecation")
class SplashActivity : BaseBindingActivity<ActivitySplashBinding>() {

    /**
     * Assigned only in initMain, so it stays uninitialized until the privacy step passes, and
     * reading it earlier would throw.
     */
    private lateinit var splashViewModel: SplashViewModel

    // 防止重复跳转
    private var navigated = false

    public override fun getLayoutId() = R.layout.activity_splash

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun initView(){
        startStorageCheck()
    }

    /**
     * Free bytes are blockSize times availableBlocks. For example, 4096-byte blocks with 100,000
     * free give 409,600,000 bytes, which is under the 524,288,000-byte (500 MiB) limit, so the
     * dialog is shown.
     */
    fun checkStorageSpace() {
        val path: String = Environment.getDataDirectory().path

        val stat = StatFs(path)
        val blockSize: Long = stat.blockSizeLong
        val totalBlocks: Long = stat.blockCountLong
        val availableBlocks: Long = stat.availableBlocksLong
        val availableSize = blockSize * availableBlocks

        if (availableSize < 500 * 1024 * 1024L) {
            AppLogger.debug("存储空间", "不足：availableSize$availableSize")
            // The dialog's only action finishes the activity, so low storage ends startup without
            // reaching the privacy step.
            val dialog = SingleButtonDialog(this@SplashActivity, object : SingleButtonDialog.SingleButtonListener {
                override fun onOk() {
                    finish()
                }
            })
            // With both cancel paths disabled, the OK button is the only way to dismiss the
            // dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            dialog.setTitle(getString(R.string.text_apply_permission))
            dialog.setMessage(getString(R.string.text_out_of_memory))
            dialog.setOkText(getString(R.string.text_ok))
        } else {
            AppLogger.debug("存储空间", "充足：availableSize$availableSize")
            checkPrivacyDialog()
        }
    }

    /**
     * Called from initView and again from onActivityResult once overlay permission is granted.
     */
    private fun startStorageCheck() {
        checkStorageSpace()
    }

    /**
     * Guarded by navigated and followed by finish(), so whichever of the timer or the data
     * observer arrives first wins and the splash leaves the back stack.
     */
    private fun navigateToAd(info: SplashInfo) {
        if (!navigated) {
            AppLogger.info(TAG, "toTargetActivity: to AdActivity")
            navigated = true
            val intent = Intent(this, AdActivity::class.java)
            intent.putExtra("info", info)
            startActivity(intent)
            finish()
        }
    }

    private fun navigateToMain() {
        if (!navigated) {
            AppLogger.info(TAG, "toTargetActivity: to MainActivity")
            navigated = true
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun initMain() {

        // Created only here, after storage and privacy checks have passed.
        splashViewModel = ViewModelProvider(this)[SplashViewModel::class.java]

        lifecycleScope.launch(Dispatchers.Main) {
            // Fallback timer: after 2000 ms it goes to main regardless. If an ad decision arrives
            // later, for example an image download taking 3 s, the navigated flag turns that
            // navigation into a no-op.
            delay(2000)
            navigateToMain()
            SdkLog.debug(TAG, "after count down")
        }
        // 获取广告信息
        splashViewModel.getSplashImage()

        // Three outcomes: success with valid data leads to the ad decision, success with null or
        // invalid data goes to main, and any other state goes to main.
        splashViewModel.getSplashLiveData().observe(this) { resp ->
            if (resp.dataState == DataState.STATE_SUCCESS) {

                if (resp.data == null) {
                    // 数据校验未通过，进入首页
                    navigateToMain()
                    SdkLog.debug(TAG, "initMain: 数据校验未通过")
                    return@observe
                }

                val info = resp.data!!

                SdkLog.debug(TAG, Gson().toJson(info))
                if (SplashInfo.isValid(info)) {
                    // The decision runs on IO, but its callback may come from the downloader's
                    // callback, so each result is posted back to Main before navigation state is
                    // touched.
                    lifecycleScope.launch(Dispatchers.IO) {
                        toAdOrMain(info) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                if (it) {
                                    navigateToAd(info)
                                } else {
                                    navigateToMain()
                                }
                            }
                        }
                    }
                } else {
                    // 数据校验未通过，进入首页
                    navigateToMain()
                    SdkLog.debug(TAG, "initMain: 数据校验未通过")
                }
            } else {
                // 未从服务端拉取到数据，进入首页
                navigateToMain()
                SdkLog.debug(TAG, "initMain: 未从服务端拉取到数据，进入首页")
            }
        }

    }

    /**
     * Reports false when the agreement flag is unset, downloads when the image is not cached, and
     * otherwise reports true only when the last ad showing is older than the interval.
     */
    private suspend fun toAdOrMain(info: SplashInfo, callback: (Boolean) -> Unit) {
        val imageUrl = info.image
        val interval = info.interval
        if (!AgreementState.getInstance().isAgreed) {
            callback(false)
            return
        }
        // A null result and a missing file both count as not cached.
        val imageFile = DiskLruCacheUtil.getCacheFile(imageUrl)
        if (imageFile == null || !imageFile.exists()) {
            // 图片未缓存，需要下载
            downloadImageThenGo(callback, imageUrl, this@SplashActivity, interval)

        } else {
            AppLogger.info(TAG, "toAdOrMain: 已缓存")
            // For example, an interval of 30 with the last showing 10 minutes ago is inside the
            // interval, so the callback gets false and main is shown.
            val inInterval = isInInterval(this@SplashActivity, interval)
            callback(!inInterval)
        }

        // Cleared once the decision has started, so a later call in the same process goes straight
        // to main unless the flag is set again.
        AgreementState.getInstance().isAgreed = false
    }

    private fun checkPrivacyDialog() {
        //隐私协议同意更新
        lifecycleScope.launch(Dispatchers.IO) {
            // first() takes a single snapshot of the preferences on IO, and the dialog work then
            // switches to Main.
            val userSettingPreference =
                DataStoreUtil.readPreferences(this@SplashActivity).first()

            launch(Dispatchers.Main) {
                if (!userSettingPreference.privacy) {
                    val privacyDialog =
                        PrivacyDialog(this@SplashActivity, object : PrivacyDialog.PrivacyListener {
                            override fun onRefuse() {
                                // Refusing ends the whole process, not just this activity.
                                exitProcess(0)
                            }

                            override fun onAgree() {
                                (application as DALVOVIAApplication).initSdk2()
                                initMain()
                                //隐私协议不再更新
                                lifecycleScope.launch(Dispatchers.Default) {
                                    // Persisting privacy = true makes the next launch take the
                                    // else branch straight to initMain.
                                    DataStoreUtil.updatePrivacy(
                                        this@SplashActivity,
                                        true
                                    )
                                }
                            }
                        })
                    privacyDialog.show()
                } else {
                    initMain()
                }
            }
        }
    }

    // 查看应用配置
    private fun openAppConfig() {
        val intent = Intent(applicationContext, AppConfigActivity::class.java)
        startActivity(intent)
    }

    // 显示悬浮球
    private fun showFloatingButton() {
        // Adds the button as a separate overlay window. O and later use TYPE_APPLICATION_OVERLAY,
        // older releases use TYPE_PHONE, and FLAG_NOT_FOCUSABLE leaves key focus with the windows
        // beneath.
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        @SuppressLint("InflateParams")
        val floatingButton = LayoutInflater.from(this).inflate(R.layout.layout_floating_button, null)

        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            },
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        // With bottom gravity, y counts upward from the screen's bottom edge, which is why the
        // move handler subtracts dy.
        params.gravity = Gravity.BOTTOM or Gravity.LEFT // 左下角
        params.x = 0
        params.y = 100

        windowManager.addView(floatingButton, params)
        floatingButton.setOnTouchListener(object : View.OnTouchListener {
            private var lastX = 0
            private var lastY = 0
            private var downX = 0f
            private var downY = 0f
            private var downTime: Long = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return when (event.action) {
                    // Saves the window's starting offset and the finger's raw screen position. Raw
                    // coordinates stay stable while the view itself moves.
                    MotionEvent.ACTION_DOWN -> {
                        // 记录手指按下的位置
                        lastX = params.x
                        lastY = params.y
                        downX = event.rawX
                        downY = event.rawY
                        downTime = System.currentTimeMillis()
                        true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // 计算位移
                        val dx = (event.rawX - downX).toInt()
                        val dy = (event.rawY - downY).toInt()

                        // 更新位置
                        params.x = lastX + dx
                        // For example, a finger moving 50 px down gives dy = 50, so y drops from
                        // 100 to 50 and the button moves down.
                        params.y = lastY - dy
                        windowManager.updateViewLayout(floatingButton, params)
                        // The application receives the updated params after every move step.
                        DALVOVIAApplication.setFloatLayoutParams(params)
                        true
                    }

                    MotionEvent.ACTION_UP -> {
                        val upTime = System.currentTimeMillis()
                        val time = upTime - downTime
                        // A tap means under 10 px of movement on each axis and under 200 ms. A 4
                        // px, 150 ms touch opens the config screen, while a 12 px touch is only a
                        // drag.
                        if (abs(event.rawX - downX) < 10 && abs(event.rawY - downY) < 10 && time < 200) {
                            openAppConfig()//点击事件
                        }
                        true
                    }

                    else -> false
                }
            }
        })

        // The application keeps both the view and its params.
        DALVOVIAApplication.attachFloatView(floatingButton)
        DALVOVIAApplication.setFloatLayoutParams(params)
    }

    @Suppress("Deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("Deprecation")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (Settings.canDrawOverlays(this)) {
                showFloatingButton()
                startStorageCheck()
            } else {
                Toast.makeText(this, "请开启允许显示在其他应用上层的权限,否则无法正常使用", Toast.LENGTH_LONG).show()
                // 用户未授予权限，可以提示用户手动开启
                @Suppress("Deprecation")
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ), 100)
            }
        }
    }


    companion object {

        private const val TAG = "SplashActivity"

        /**
         * Re-checks the interval before every attempt and skips the download when inside it. count
         * 0 fails, becomes 1 and retries. A second failure makes it 2 and reports false, so there
         * are at most two downloads.
         */
        private suspend fun downloadImageThenGo(
            callback: (Boolean) -> Unit,
            imageUrl: String,
            activity: SplashActivity,
            interval: Int,
            count: Int = 0
        ) {
            if (isInInterval(activity, interval)) {
                callback(false)
                return
            }
            ImageDownloader.downloadImage(
                imageUrl,
                object : DownloadCallback {
                    override fun onSuccess() {
                        AppLogger.info(TAG, "download: 下载成功")
                        callback(true)
                    }

                    override fun onFailure() {
                        AppLogger.info(TAG, "onFailure: 下载失败")
                        val newCount = count + 1
                        if (newCount < 2) {
                            // 在IO线程中重试下载
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                downloadImageThenGo(callback, imageUrl, activity, interval, newCount)
                            }
                        } else {
                            callback(false)
                        }
                    }
                })
        }

        /**
         * True when the milliseconds since adLastShowTime are at most interval minutes. With
         * interval 5 the limit is 300,000 ms, so a showing 200,000 ms ago gives true. An interval
         * of 0 gives false for any earlier showing.
         */
        private suspend fun isInInterval(activity: SplashActivity, interval: Int): Boolean {
            return withContext(Dispatchers.IO) {
                val userPreferences =
                    DataStoreUtil.readPreferences(activity.applicationContext).first()
                val adLastShowTime = userPreferences.adLastShowTime
                val ret = (System.currentTimeMillis() - adLastShowTime) <= (interval * 60 * 1000)
                AppLogger.info(TAG, "isInInterval's value is $ret")
                ret
            }
        }
    }

    /**
     * Every exit path, including both navigations and the low-storage dialog, leaves without a
     * transition animation.
     */
    override fun finish() {
        super.finish()
        @Suppress("Deprecation")
        overridePendingTransition(0, 0)
    }

}
