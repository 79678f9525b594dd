/*
 * Shows a splash ad described by the SplashInfo in the "info" extra, then moves on to
 * MainActivity. initView validates the info, starts a countdown and loads the cached image into
 * closeImage. The screen leaves when the countdown ends, a one-loop WebP animation finishes, the
 * image fails to load, the title or image is tapped, the info is invalid, or the activity returns
 * after a pause. Every such path calls goToMain, whose hasNavigated flag lets only the first call
 * act. Image taps also report the click and open the ad's link according to its click type.
 */
package com.renvozo.dalvovia.ui.ad

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import app.system.AppUtil
import app.system.DataReport
import app.system.getTagLong
import app.system.setTagLong
import app.system.log.AppLogger
import app.webjump.WebLauncher
import lib.modules.base.util.display.DensityUtils
import app.webbridge.WebNavigator
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.databinding.ActivityAdBinding
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.dalvovia.utilities.DataStoreUtil
import com.renvozo.dalvovia.utilities.lru.DiskLruCacheUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class AdActivity : BaseBindingActivity<ActivityAdBinding>() {

    /**
     * Read lazily from the intent. When it is null, initView starts neither the countdown nor the
     * image load.
     */
    val splashInfo: SplashInfo? by lazy { intent?.getParcelableExtra("info") }
    private var countDownTimer: CountDownTimer? = null

    private val TAG = "AdActivity"

    /**
     * Set by onPause and cleared by whichever of onStart or onResume runs first afterwards.
     */
    private var isPaused = false

    private var hasNavigated = false

    /**
     * Stays 0 until initView runs, then is 1 for type-1 info and 2 for any other type. A value of
     * 2 turns the root background white once the image is ready.
     */
    private var adType = 0

    override fun finish() {
        super.finish()
        // Passing zero for both animations closes the screen without a transition.
        overridePendingTransition(0,0);
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ad;
    }

    override fun hasTitleBar(): Boolean {
        return false;
    }

    override fun initView() {
        // Despite its name, this is screen height divided by width. For example, 2340 / 1080 ≈
        // 2.17 keeps the default scaling, while 1600 / 1200 ≈ 1.33 is below 1.5 and switches to
        // FIT_CENTER on white.
        val dpi = DensityUtils.screenHeightPx()/resources.displayMetrics.widthPixels.toFloat()

        // 比值小于1.5时，图片居中显示并使用白色背景
        if (dpi < 1.5f) {
            binding.closeImage.setScaleType(ImageView.ScaleType.FIT_CENTER)
            binding.closeImage.setBackgroundColor(Color.WHITE);
        }

        var splashId = ""
        var link = ""
        var clickType = 0

        splashInfo?.also {
            // Invalid info leaves only the also block, so the click listeners below are still
            // attached.
            if (!SplashInfo.isValid(it)) {
                goToMain()
                AppLogger.log(TAG, "initView: 数据校验未通过")
                return@also
            }

            // Type 1 uses the info's own duration in seconds; every other type is shown for a
            // fixed 3 seconds.
            var duration: Int
            if (it.type == 1) {
                adType = 1
                duration = it.duration
            } else {
                adType = 2
                duration = 3
            }

            if (it.splashId.isNotEmpty()) {
                splashId = it.splashId
            }

            // Without click data, clickType stays 0 and link stays empty, so handleHotspotClick
            // falls into its empty else branch.
            it.click?.also { click  ->
                clickType = click.type
                link = click.link
            }

            startCountDown(duration)
            readFromCache(it.image, splashId)
        }

        binding.adTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val tag = System.currentTimeMillis()
                val tagLong = v.getTagLong()
                // Ignores taps within 800 ms of the last accepted tap stored in the view's tag.
                // For example, with a tag of 1000, a tap at 1500 is dropped and one at 1900 is
                // accepted. Checkable views always pass.
                if (tag - tagLong > 800 || v is Checkable) {
                    v.setTagLong(tag)
                    goToMain()
                }
            }
        })

        binding.adImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val tag = System.currentTimeMillis()
                val tagLong = v.getTagLong()
                if (tag - tagLong > 800 || v is Checkable) {
                    v.setTagLong(tag)

                    DataReport.reportSplashClick(splashId)

                    // goToMain runs first. finish() does not stop this method, and
                    // handleHotspotClick starts everything from applicationContext rather than
                    // this finishing activity.
                    goToMain()
                    handleHotspotClick(splashId, clickType, link)
                }
            }
        })
    }

    private fun cancelCountDown() {
        countDownTimer?.cancel()
    }

    /**
     * The second value reported is the jump type. The last value is 0 when the open call returned
     * and 1 when the link was rejected or the open threw.
     */
    private fun handleHotspotClick(splashId: String, clickType: Int, link: String) {
        AppLogger.log(TAG, "clickHotspot: 用户点击热区")

        when (clickType) {
            // scheme打开
            1 -> {
                AppLogger.log(TAG, "open by scheme")
                // Only links with the "mtec" prefix are opened; all others are reported as 1 and
                // nothing opens.
                if (link.startsWith("mtec")) {
                    WebLauncher.openUrl(applicationContext, link, false);
                    DataReport.reportSplashJumpResult(splashId, 1, link, 0)
                } else {
                    DataReport.reportSplashJumpResult(splashId, 1, link, 1)
                }
            }

            // deeplink打开
            2 -> {
                AppLogger.log(TAG, "open by deeplink")
                try {
                    val uri = Uri.parse(link)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // NEW_TASK is required because the activity is started from the application
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    applicationContext.startActivity(intent)
                    DataReport.reportSplashJumpResult(splashId, 2, link, 0)
                } catch (e: Exception) {

                    AppLogger.log(TAG, "clickHotspot: throw exception $e")
                    DataReport.reportSplashJumpResult(splashId, 2, link, 1)
                }

            }

            3 -> {
                AppLogger.log(TAG, "open by http or https")
                // The "http" prefix check also accepts https links.
                if (!link.startsWith("http")) {
                    // Non-http links are reported with jump type 3 and result 1, and nothing is
                    // opened.
                    DataReport.reportSplashJumpResult(splashId, 3, link, 1)
                    return
                }

                val builder = Uri.parse(link).buildUpon()
                // Appends uuid and channel after any existing query parameters. For example, a
                // link ending in "?a=1" becomes "?a=1&uuid=…&channel=…".
                builder.appendQueryParameter("uuid", DALVOVIAApplication.uuid)
                builder.appendQueryParameter("channel", AppUtil.getChannel(applicationContext))
                val deeplink = builder.build()
                AppLogger.log(TAG, deeplink.toString())
                val params = LaunchWebParams.Builder(deeplink.toString(), "").build()
                WebNavigator.openWebView(applicationContext, params)

                DataReport.reportSplashJumpResult(splashId, 3, link, 0)
            }

            else -> {

            }
        }
    }

    /**
     * super is not called, so back only logs and cannot dismiss the ad.
     */
    override fun onBackPressed() {
        AppLogger.log(TAG, "onBackPressed: ")
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // The timer is cancelled and never restarted. Instead, returning to the screen goes
        // straight to main.
        cancelCountDown()
    }

    override fun onStart() {
        super.onStart()
        // onStart handles a return after the activity was stopped, and onResume handles a return
        // after a pause alone. Clearing the flag in both, plus the guard in goToMain, leads to a
        // single navigation.
        if (isPaused) {
            isPaused = false
            goToMain()
        }
    }

    override fun onResume() {
        super.onResume()

        if (isPaused) {
            isPaused = false
            goToMain()
            return
        }
    }

    private fun goToMain() {
        // The first caller wins, whether that is the timer, a tap, the animation end, a load
        // failure or a resume; every later call returns here.
        if (hasNavigated)
            return

        hasNavigated = true
        cancelCountDown()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun readFromCache(mImageUrl: String, splashID: String) {
        AppLogger.log(TAG, "readFromCache: imageUrl is " + mImageUrl)

        // The counter is local to this call and starts at 0, so the first failure already meets
        // the check below.
        var count = 0;

        loadImage(DiskLruCacheUtil.getCacheFile(mImageUrl)) {
            if (it == null) {
                count++
                AppLogger.log(TAG, "onLoadFailed: count = $count")

                // Goes to main once a load failure is reported.
                if (count >= 1) {
                    goToMain()
                }
            } else {
                AppLogger.log(TAG, "onResourceReady: ")
                // Type-2 ads get a white root behind the image.
                if (adType == 2) {
                    AppLogger.log(TAG, "background set white")
                    binding.adRootLayout.setBackgroundColor(Color.WHITE)
                }

                binding.closeImage.setImageDrawable(it)
                binding.adTitle.setVisibility(View.VISIBLE)
                binding.adImage.setVisibility(View.VISIBLE)

                DataReport.reportSplashExpose(splashID)

                // Records when the ad was shown, on an IO coroutine that is not tied to this
                // activity's lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    DataStoreUtil.updateAdLastShowTime(
                        applicationContext,
                        System.currentTimeMillis()
                    )
                }
            }
        }
    }

    /**
     * Both listener methods return false, so Glide still applies the result or failure to
     * closeImage itself. On success the callback also sets the same drawable.
     */
    private fun loadImage(file: File?, callback: (Drawable?) -> Unit) {
        Glide.with(this)
            .load(file)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    callback(null)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    AppLogger.log(TAG, "onResourceReady: $resource")

                    // Only WebP drawables get an end-of-animation hook; for any other image, the
                    // countdown alone ends the screen.
                    val drawable: WebpDrawable? = if (resource is WebpDrawable) resource else null

                    resource.let {
                        if (drawable != null) {
                            // A loop count of 1 plays the animation once, and its end triggers
                            // goToMain, which may come before or after the countdown.
                            drawable.setLoopCount(1)
                            drawable.registerAnimationCallback(object :
                                Animatable2Compat.AnimationCallback() {
                                override fun onAnimationEnd(drawable: Drawable?) {
                                    super.onAnimationEnd(drawable)

                                    AppLogger.log(TAG, "onAnimationEnd: " + drawable)
                                    goToMain()
                                }

                                override fun onAnimationStart(drawable: Drawable?) {
                                    super.onAnimationStart(drawable)

                                    AppLogger.log(TAG, "onAnimationStart: " + drawable)
                                }
                            })
                        }
                    }

                    callback(resource)
                    return false
                }
            }).into(binding.closeImage)
    }

    private fun startCountDown(totalSecond: Int) {
        val total = (totalSecond * 1000).toLong()
        // The seconds are turned into milliseconds, for example 5 → 5000 ms, ticking every 1000
        // ms. onTick does nothing, so only onFinish matters.
        countDownTimer = object : CountDownTimer(total, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                goToMain()
            }
        }.start()
    }
}
