/*
 * Shows the member-center page for a VIP subscription entrance, driven by static state that
 * `start` fills in before it launches the activity. `onCreate` applies the config's theme and
 * builds the page only when a config is present. `initView` inflates the layout, requests the
 * marketing banners, loads the header images, sizes the top image and routes six click targets to
 * `onClick`. `onResume` reads the shared member flag to choose between the member period text and
 * the renew button. The renew button opens `VipSubNonmemberActivity` with a `ProgressListener`,
 * whose result refreshes that flag for the next `onResume`.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.databinding.TalnenixVipActivityVipSubMerberBinding
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.billing.model.VipInfoByEntranceData
import app.subscription.bridge.config.AppConfig
import log.core.PointReporter
import app.subscription.listener.CombinedListener
import app.subscription.listener.FlowListener
import app.vip.util.getStartMillis
import app.vip.util.isValid
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.FrameCache
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.VipSubTextFormatter

class VipSubMemberActivity : BaseCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Shared by every instance and read in each lifecycle method; when it is null, `onCreate`
         * skips all setup and `onResume` finishes the activity.
         */
        var windowConfig: TalneNixWindowConfigForServe? = null

        /**
         * Used only for the start time shown in the period text; nothing here updates it after
         * `start`.
         */
        private var vipData: VipInfoByEntranceData? = null
        /**
         * Set by `start` and overwritten by `VipDataCallback`; `onResume` reads it to pick the
         * member or non-member layout.
         */
        private var isVip = false
        /**
         * Kept only so that `onDestroy` can send it `onCancel`.
         */
        private var progressCallback: FlowListener? = null

        /**
         * The companion fields are assigned before `startActivity` because `onCreate` reads them
         * once the activity is created. A second call overwrites the state of any instance already
         * on screen.
         */
        fun start(
            activity: FragmentActivity,
            subWindowConfig: TalneNixWindowConfigForServe,
            vipData: VipInfoByEntranceData,
            callback: FlowListener?
        ) {
            val intent = Intent(activity, VipSubMemberActivity::class.java)
            windowConfig = subWindowConfig
            this.vipData = vipData
            progressCallback = callback
            isVip = vipData.vipInfo.isVip
            activity.startActivity(intent)
            // Plays the open animation for this page and passes 0, so the caller gets no exit
            // animation.
            activity.overridePendingTransition(R.anim.talnenix_activity_open, 0)
        }
    }

    /**
     * Handed to the purchase flow. Only `onResult` acts: it re-queries VIP info with this config's
     * app id, group id and entrance code.
     */
    class ProgressListener(val serve: TalneNixWindowConfigForServe) : FlowListener {

        override fun onShow() {
        }

        override fun onCancel() {
        }

        override fun onFail() {
        }

        override fun onComplete() {
        }

        override fun onResult(progressCheckData: ProgressCheckData, data: ProductListData.ListData?) {
            VipSubApiHelper.getVipInfo(serve.appId, serve.vipGroupId, VipDataCallback(), serve.entranceBizCode)
        }

        /**
         * Writes the shared flag only when the returned `vipInfo` is valid, so an invalid reply
         * keeps the old value. The page shows the change at its next `onResume`, and the period
         * date still comes from the data given to `start`.
         */
        class VipDataCallback : CombinedListener<VipInfoByEntranceData> {

            override fun onSuccess(request: VipInfoByEntranceData) {
                super.onSuccess(request)
                if (request.vipInfo.isValid) {
                    VipSubMemberActivity.isVip = request.vipInfo.isVip
                }
            }
        }
    }

    private var binding: TalnenixVipActivityVipSubMerberBinding? = null

    private var bannerView: VipSubFragmentPartOfBannerView? = null

    /**
     * Reads the display width through the view's resources, not the view's own measured width.
     */
    private fun getScreenWidth(view: View): Int {
        return view.resources.displayMetrics.widthPixels
    }

    private fun getScreenHeight(view: View): Int {
        return view.resources.displayMetrics.heightPixels
    }

    /**
     * Does nothing without a config. Otherwise it calls `onReload` first, then sends the exposure
     * event.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reportExposure() {
        windowConfig?.apply {
            vipWindowCallback?.onReload()
            // Sends a copy of the custom params, so the event gets its own map rather than
            // `pointArgs`' one.
            val map: Map<String, String> = HashMap(pointArgs.customParams)

            PointReporter.trackEvent(
                event = "vip_halfwindow_exp",
                touchType = pointArgs.touch,
                materialId = pointArgs.materialId,
                location = pointArgs.location,
                functionId = pointArgs.functionId,
                source = pointArgs.source,
                customParams = map
            )
        }
    }

    /**
     * The content view is set first so the binding's views exist before images, layout params and
     * listeners are applied.
     */
    private fun initView() {
        binding = TalnenixVipActivityVipSubMerberBinding.inflate(layoutInflater)
        binding?.let {
            setContentView(it.root)
        }
        windowConfig?.let {
            // Each successful reply builds a new banner view in style 2 and replaces the one held
            // before. It also loads the reply's `additionalInfo` image into the top image.
            VipSubApiHelper.getMarketingBannerResult(
                    it.entranceBizCode,
                    it.appId,
                    it.vipGroupId,
                    2,
                    object :
                        CombinedListener<VipSubApiHelper.VipSubBannerResult> {
                        override fun onSuccess(request: VipSubApiHelper.VipSubBannerResult) {
                            super.onSuccess(request)
                            binding?.apply {
                                bannerView = VipSubFragmentPartOfBannerView(
                                    talnenixActivityTopBannerRv,
                                    this@VipSubMemberActivity,
                                    AppConfig.isTestStyle(),
                                    null,
                                    it.vipWindowCallback,
                                    it.pointArgs,
                                    style = 2
                                )
                                FrameCache.loadImageFromView(request.additionalInfo, talnenixVipIvVipSubMerberTop)
                            }

                            // Stays a no-op if the binding was null, since `bannerView` is then
                            // never created.
                            bannerView?.showBanners(request.banners, 2)
                        }
                    }
                )
            // The background image loads at once from the config, without waiting for the banner
            // request.
            binding?.talnenixVipIvVipSubMerberTopBg?.let { imageView ->
                FrameCache.loadImageFromView(it.vipCenterBackgroundImage, imageView)
            }
        }

        val nvColor: Int = ResourceHelper.getThemeColor(
                this@VipSubMemberActivity,
                R.attr.talnenix_color_backgroundPagePrimary
            )
        // Matches the navigation bar to the theme's primary page background; this resolves against
        // the theme set in `onCreate`.
        window.navigationBarColor = nvColor

        binding?.apply {
            // Top image height is a fixed share of the screen width minus the side margins
            val width = getScreenWidth(talnenixVipIvVipSubMerberTop) - DensityUtils.dpToPx(24) * 2
            // Example: a 1080 px wide screen at density 3 gives 72 px margins, so the width is
            // 1080 − 144 = 936 and the height is 936 × 0.40408164 ≈ 378.2, which `toInt` truncates
            // to 378.
            val height = (width * 0.40408164f)
            talnenixVipIvVipSubMerberTop.layoutParams.height = height.toInt()
            // Smaller top margins on screens up to 2160 px high
            if (getScreenHeight(talnenixVipIvVipSubMerberTop) <= 2160) {
                (talnenixActivityTopBannerRv.layoutParams as RelativeLayout.LayoutParams).topMargin =
                    DensityUtils.dpToPx(18)
                (talnenixActivityScrollView.layoutParams as LinearLayoutCompat.LayoutParams).topMargin =
                    DensityUtils.dpToPx(18)
            }
        }

        // All six targets share `onClick`, which tells them apart by view id.
        binding?.talnenixVipLlVipSubProductSubmit?.setOnClickListener(this)
        binding?.talnenixVipIvVipSubClose?.setOnClickListener(this)
        binding?.talnenixActivityUsLl?.setOnClickListener(this)
        binding?.talnenixActivityPpLl?.setOnClickListener(this)
        binding?.talnenixActivityArmLl?.setOnClickListener(this)
        binding?.talnenixActivityArmOk?.setOnClickListener(this)
        // Runs once per `onCreate` that has a config, after the views are set up.
        reportExposure()
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any branch runs; ids not listed here are ignored.
        if (ClickThrottle.isFastClick()) return
        when (v?.id) {
            R.id.talnenix_vip__iv_vip_sub_close -> {
                finish()
                // Plays the close animation and passes 0 for the enter animation of the screen
                // beneath.
                overridePendingTransition(0, R.anim.talnenix_activity_close)
            }
            R.id.talnenix_vip__ll_vip_sub_product_submit -> {
                windowConfig?.let {

                    PointReporter.trackEvent(
                        event = "vip_halfwindow_renew_click",
                        touchType = it.pointArgs.touch,
                        materialId = it.pointArgs.materialId,
                        location = it.pointArgs.location,
                        functionId = it.pointArgs.functionId,
                        source = it.pointArgs.source,
                        customParams = it.pointArgs.customParams
                    )
                    // Opens the purchase page with this same config. Its `ProgressListener`
                    // re-fetches VIP status when the flow reports a result.
                    VipSubNonmemberActivity.launch(
                        this,
                        it,
                        callback = ProgressListener(it)
                    )
                }
            }
            // Works as a pair with the `arm_ok` branch. This one hides the auto-renewal content
            // and scrolls down; the other shows it again and scrolls up.
            R.id.talnenix_activity_arm_ll -> {
                windowConfig?.let {
                    PointReporter.trackEvent(
                        event = "vip_halfwindow_auto_renewal_tips_click",
                        source = it.pointArgs.source,
                        customParams = it.pointArgs.customParams
                    )
                }
                binding?.talnenixActivityScrollView?.fullScroll(
                    View.FOCUS_DOWN
                )
                binding?.talnenixActivityArmContent?.visibility = View.GONE
            }
            R.id.talnenix_activity_arm_ok -> {
                binding?.talnenixActivityScrollView?.fullScroll(
                    View.FOCUS_UP
                )
                binding?.talnenixActivityArmContent?.visibility = View.VISIBLE
            }
            R.id.talnenix_activity_us_ll -> {
                windowConfig?.let {
                    PointReporter.trackEvent(
                        event = "vip_halfwindow_contact_us_click",
                        source = it.pointArgs.source,
                        customParams = it.pointArgs.customParams
                    )
                }
                // The contact-us row hands this activity to the host's `onActivityDismiss`
                // callback; the activity does not finish itself here.
                windowConfig?.vipWindowCallback?.onActivityDismiss(this@VipSubMemberActivity)
            }
            R.id.talnenix_activity_pp_ll -> {
                windowConfig?.let {
                    PointReporter.trackEvent(
                        event = "vip_halfwindow_privacy_clause_click",
                        source = it.pointArgs.source,
                        customParams = it.pointArgs.customParams
                    )
                }
                // The privacy row passes this activity to the host's `onActivityStarted` callback,
                // after sending its click event.
                windowConfig?.vipWindowCallback?.onActivityStarted(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature must be requested before `super.onCreate` and before any content is
        // set. The layout flag lets the window extend under the system bars.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onCreate(savedInstanceState)
        windowConfig?.let {
            // The theme is set before `initView` so that view inflation and the theme-color lookup
            // use the config's theme.
            setTheme(it.themePathInt)
            initView()
        }
    }

    override fun onDestroy() {
        windowConfig?.let {
            // The host is told about the close and the close event is sent before the banner is
            // destroyed.
            it.vipWindowCallback?.onBack()

            PointReporter.trackEvent(
                event = "vip_halfwindow_close",
                customParams = it.pointArgs.customParams
            )
        }
        super.onDestroy()
        bannerView?.onDestroy()
        // `onCancel` reaches the listener on every destroy. The companion still holds that
        // listener afterwards.
        progressCallback?.onCancel()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Without a config the activity finishes, but the rest of this method still runs.
        // `binding` is null in that case, so every view update below is skipped.
        windowConfig ?: run {
            finish()
        }
        bannerView?.onResume()
        // Member: the renew button and the plain period text are hidden, and the member period
        // text is shown at 14 sp. Non-member: the renew button and the plain period text are
        // shown. Both branches format the same date from `vipData`.
        if (isVip) {
            binding?.talnenixVipLlVipSubProductSubmit?.visibility = View.GONE
            binding?.talnenixVipTvVipSubVipPeriod?.visibility = View.VISIBLE

            binding?.talnenixVipTvVipSubPeriod?.visibility = View.GONE
            binding?.talnenixVipTvVipSubVipPeriod?.let {
                it.text = String.format(
                    ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_period),
                    VipSubTextFormatter.formatDate(
                        vipData?.vipInfo.getStartMillis()
                    )
                )
            }
            binding?.talnenixVipTvVipSubVipPeriod?.textSize = 14f
        } else {
            binding?.talnenixVipTvVipSubVipPeriod?.textSize = 16f
            binding?.talnenixVipLlVipSubProductSubmit?.visibility = View.VISIBLE
            binding?.talnenixVipTvVipSubVipPeriod?.visibility = View.GONE

            binding?.talnenixVipTvVipSubPeriod?.let {
                it.text = String.format(
                    ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_period),
                    VipSubTextFormatter.formatDate(
                        vipData?.vipInfo.getStartMillis()
                    )
                )
            }
            binding?.talnenixVipTvVipSubPeriod?.visibility = View.VISIBLE
        }
    }
}
