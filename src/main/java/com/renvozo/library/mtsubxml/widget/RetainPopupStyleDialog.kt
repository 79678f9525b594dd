/*
 * Shows a retention popup over a FragmentActivity with a title, a message, a background image
 * loaded by URL, a buy button, a close button and a horizontal banner carousel that pages by
 * itself. The content is built only in show(), after the window is styled and shown, and every
 * dismissal reports BUTTON_NEGATIVE to dismissListener. Three parts share the banner paging.
 * bannerScrollListener pauses the loop during a drag and restarts it from the most visible banner
 * once scrolling ends. BannerLayoutListener starts the loop after the first layout, and onRefresh
 * advances one item when nothing is already moving. Clicks and the exposure are reported through
 * PointReporter only when vipInfo is non-null.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import log.core.Logger2
import log.core.PointReporter
import app.billing.model.PopupConfigData
import app.billing.model.ProductListData
import app.subscription.listener.VipSubBanner
import app.vip.callback.PurchaseCallback
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.ViewUtils
import com.bumptech.glide.Glide
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManagerWithInitPosition
import com.renvozo.library.mtsubxml.base.rv.findMaxVisibleWidthChildAdapterPosition
import com.renvozo.library.mtsubxml.base.rv.findMaxVisibleWidthChildAdapterViewHolder
import com.renvozo.library.mtsubxml.databinding.TalnenixVipFragmentVipSubRetainBinding
import com.renvozo.library.mtsubxml.ui.VipSubItemDecoration
import com.renvozo.library.mtsubxml.ui.banner.OnVipSubBannerScrollListener
import com.renvozo.library.mtsubxml.ui.banner.VipSubBannerAdapter

/**
 * dismissListener and positiveButtonClickListener are vars so the setters below can replace them
 * after construction, and the listener in place at click or dismiss time is the one that runs.
 */
class RetainPopupStyleDialog(
    override val activity: FragmentActivity,
    private val themeResId: Int,
    private var dataList: PopupConfigData.PopupConfig,
    private var pointArgs: TalneNixWindowConfig.PointArgs,
    private var vipInfo: ProductListData.ListData?,
    private val lifecycleCallback: TalneNixXml.SimpleCallback?,
    private var dismissListener: DialogInterface.OnClickListener,
    private var positiveButtonClickListener: DialogInterface.OnClickListener,
) : SecureDialog(activity, themeResId), PurchaseCallback {

    /**
     * Touches the automatic loop only while bannerAdapter.isLoggedIn is true. onRefresh also reads
     * this listener's isDragging and isAutoNext state, so it does not start a step while another
     * scroll is in progress.
     */
    private val bannerScrollListener = object : OnVipSubBannerScrollListener() {
        override fun onDragStarted() {
            Logger2.debug("OnVipSubBannerScrollListener", "onBannerDragScrollStart")
            if (bannerAdapter?.isLoggedIn == true) {
                // Stopping the loop when a drag begins keeps a timed step from competing with the
                // user's finger, and snapToCenteredBanner restarts it once the drag ends.
                bannerAdapter?.stopAutomaticLoopTask(false)
            }
        }
        override fun onAutoScrolled() {
            Logger2.debug("OnVipSubBannerScrollListener", "onBannerAutoNextScrollStop")
            snapToCenteredBanner()
        }

        override fun onDragEnded() {
            Logger2.debug("OnVipSubBannerScrollListener", "onBannerDragScrollStop")
            snapToCenteredBanner()
        }

        // Restarts the loop from the child showing the most visible width. Nothing restarts if the
        // RecyclerView is null or no child is visible.
        private fun snapToCenteredBanner() {
            if (bannerAdapter?.isLoggedIn != true) return
            val maxVisibleWidthViewAdapterViewholder =
                (bannerRecyclerView ?: return).findMaxVisibleWidthChildAdapterViewHolder()
            if (maxVisibleWidthViewAdapterViewholder != null) {
                bannerAdapter?.startAutomaticLoopTask(maxVisibleWidthViewAdapterViewholder)
            }
        }
    }

    /**
     * Set from the binding in inflateContent before loadBanners runs; loadBanners,
     * snapToCenteredBanner and onRefresh all return early while it is null.
     */
    private var bannerRecyclerView: RecyclerView? = null
    /**
     * Created in loadBanners only when there is at least one banner, so it stays null for an empty
     * banner list and every use is null-safe.
     */
    private var bannerAdapter: VipSubBannerAdapter? = null
    /**
     * Holds the BannerLayoutListener from its registration until that listener removes itself and
     * clears this field.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    fun getHostActivity(): FragmentActivity {
        return activity
    }

    fun getDataList(): PopupConfigData.PopupConfig {
        return dataList
    }

    fun getPointArgs(): TalneNixWindowConfig.PointArgs {
        return pointArgs
    }


    // 首次布局出可见的Banner后移除自身并开始自动轮播
    class BannerLayoutListener(
        private val recyclerView: RecyclerView,
        private val dialog: RetainPopupStyleDialog,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs on every global layout until some banner child is visible. It then unregisters
         * itself, so later layouts do not restart the loop, and starts the loop without passing a
         * holder.
         */
        override fun onGlobalLayout() {
            val maxVisibleWidthViewAdapterViewholder =
                recyclerView.findMaxVisibleWidthChildAdapterViewHolder()
            if (maxVisibleWidthViewAdapterViewholder != null) {
                ViewUtils.removeGlobalLayoutListener(recyclerView, this)
                dialog.layoutListener = null
                dialog.bannerAdapter?.startAutomaticLoopTask()
            }
        }
    }

    /**
     * Copies the activity's systemUiVisibility onto the dialog window and adds
     * SYSTEM_UI_FLAG_LAYOUT_STABLE. It colours the navigation bar with the theme's
     * backgroundPrimary and fills the window background with the mask overlay colour. show() calls
     * it before super.show() so the window is styled when it first appears, and nothing happens
     * while window is null.
     */
    fun applyWindowStyle() {
        window?.run {
            // 获取Activity的window对象
            val activityWindow = activity.window

            // 获取Activity的systemUiVisibility
            val systemUiVisibility = activityWindow.decorView.systemUiVisibility

            // 设置窗口的systemUiVisibility
            decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            val backgroundPrimary =
                ResourceHelper.getThemeColor(activity, R.attr.talnenix_color_backgroundPrimary)
            navigationBarColor = backgroundPrimary
            val talnenixBackgroundMaskOverlay =
                ResourceHelper.getThemeColor(context, R.attr.talnenix_color_backgroundMaskOverlay)
            setBackgroundDrawable(ColorDrawable(talnenixBackgroundMaskOverlay))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * Each call inflates a new content view after the dialog is shown, so a second show() replaces
     * the previous binding and registers listeners on a new RecyclerView.
     */
    override fun show() {
        applyWindowStyle()
        super.show()
        inflateContent()
    }

    override fun dismiss() {
        // Runs on every dismissal, including after the buy button. A buy click therefore reaches
        // positiveButtonClickListener first and then dismissListener with BUTTON_NEGATIVE.
        super.dismiss()
        dismissListener.onClick(this, DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * Advances the carousel by one item with a smooth scroll, but only when no drag or automatic
     * step is running and isLoggedIn is true. For example, if position 4 shows the most width, it
     * marks an automatic step and scrolls to 5. onAutoScrolled then restarts the loop from the
     * banner showing the most width.
     */
    override fun onRefresh() {
        if (!bannerScrollListener.isDragging() && !bannerScrollListener.isAutoNext()) {
            if (bannerAdapter?.isLoggedIn == true) {
                val maxVisibleWidthViewAdapterViewholder =
                    (bannerRecyclerView ?: return).findMaxVisibleWidthChildAdapterPosition()
                bannerScrollListener.markAutoNext()
                bannerRecyclerView?.smoothScrollToPosition(maxVisibleWidthViewAdapterViewholder + 1)
            }
        }
    }


    private fun inflateContent() {
        // The inflater is cloned with themeResId so the layout's attributes resolve against the
        // dialog theme instead of the bare context.
        val binding = TalnenixVipFragmentVipSubRetainBinding.inflate(
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .cloneInContext(ContextThemeWrapper(context, themeResId))
        )
        bannerRecyclerView = binding.retainDialogRv
        binding.talnenixRetainDialogTitle.text = dataList.main_text
        binding.talnenixRetainDialogMessage.text = dataList.sub_text
        binding.talnenixRetainDialogBtnPositive.text = dataList.btn_text
        // positiveButtonClickListener runs before the click is tracked and before dismiss(), so it
        // sees the dialog still showing.
        binding.talnenixRetainDialogBtnPositive.setOnClickListener { view ->
            positiveButtonClickListener.onClick(this@RetainPopupStyleDialog, DialogInterface.BUTTON_POSITIVE)
            vipInfo?.let {
                val params = HashMap<String, String>(pointArgs.customParams.size)
                // click_btn is written before putAll, so a click_btn key in customParams overrides
                // the value set here.
                params["click_btn"] = "buy"
                params.putAll(pointArgs.customParams)
                PointReporter.trackEvent(
                    event = "vip_retain_halfwindow_click",
                    materialId = pointArgs.materialId,
                    functionId = pointArgs.functionId,
                    subPeriod = it.subPeriod,
                    productType = it.productType,
                    productId = it.productId,
                    customParams = params,
                )
            }
            dismiss()
        }
        binding.talnenixVipIvVipSubClose.setOnClickListener { view ->
            lifecycleCallback?.onCancel()
            vipInfo?.let {
                val params = HashMap<String, String>(pointArgs.customParams.size)
                // Same report as the buy button but with "cancle", which customParams can override
                // in the same way; lifecycleCallback.onCancel has already run by this point.
                params["click_btn"] = "cancle"
                params.putAll(pointArgs.customParams)
                PointReporter.trackEvent(
                    event = "vip_retain_halfwindow_click",
                    materialId = pointArgs.materialId,
                    functionId = pointArgs.functionId,
                    subPeriod = it.subPeriod,
                    productType = it.productType,
                    productId = it.productId,
                    customParams = params,
                )
            }
            dismiss()
        }
        Glide.with(binding.talnenixRetainDialogBgIv)
            .load(dataList.background_pic_url).into(binding.talnenixRetainDialogBgIv)
        // loadBanners depends on bannerRecyclerView being set above. The scroll listener, item
        // decoration and PagerSnapHelper are added even when loadBanners has hidden the list for
        // lack of banners.
        loadBanners()
        bannerRecyclerView?.apply {
            addOnScrollListener(bannerScrollListener)
            addItemDecoration(
                VipSubItemDecoration(
                    edgeSpacing = DensityUtils.dpToPx(16f),
                    itemSpacing = DensityUtils.dpToPx(8f),
                    trimLastItem = false
                )
            )
            // Snaps drags and flings to one banner at a time, which lets snapToCenteredBanner find
            // a single widest child once scrolling stops.
            PagerSnapHelper().attachToRecyclerView(this)
        }
        // onSuccess is reported only after the content view is set, and the exposure event follows
        // it.
        setContentView(binding.root)
        lifecycleCallback?.onSuccess()

        vipInfo?.let {
            // The exposure event passes customParams unchanged, with no click_btn entry.
            PointReporter.trackEvent(event="vip_retain_halfwindow_exp",
                materialId = pointArgs.materialId,
                functionId = pointArgs.functionId,
                subPeriod = it.subPeriod,
                productType = it.productType,
                productId = it.productId,
                customParams = pointArgs.customParams)
        }
    }

    fun getScreenWidth(view: View): Int {
        return view.resources.displayMetrics.widthPixels
    }

    fun setDismissListener(dismissListener: DialogInterface.OnClickListener) {
        this.dismissListener = dismissListener
    }

    fun setPositiveButtonClickListener(positiveButtonClickListener: DialogInterface.OnClickListener) {
        this.positiveButtonClickListener = positiveButtonClickListener
    }

    private fun loadBanners() {
        // When the activity is finishing or destroyed, nothing is set up, and the list is not
        // hidden either.
        if (activity.isDestroyed || activity.isFinishing) return
        val bannerRecyclerView = bannerRecyclerView ?: return
        if (dataList.banners.isEmpty()) {
            bannerRecyclerView.visibility = View.GONE
            return
        }
        // The layout listener is registered before the adapter and layout manager are attached, so
        // it sees the first layout that places banners.
        BannerLayoutListener(
            bannerRecyclerView,
            this
        ).apply {
            layoutListener = this
            ViewUtils.addGlobalLayoutListener(bannerRecyclerView, this)
        }

        bannerAdapter = VipSubBannerAdapter(this@RetainPopupStyleDialog).apply {
            setData(dataList.banners.map {
                var coverUrl = it.cover_url
                var fileUrl = it.file_url
                // For material_type 1, file_url becomes the cover and the file URL is cleared;
                // other types keep both URLs as given.
                if (it.material_type == 1) {
                    coverUrl = it.file_url
                    fileUrl = ""
                }
                VipSubBanner(it.promote_material_id, it.material_type, coverUrl, fileUrl, it.skip_url)
            })
            val bannerLayoutManager =
                CenterLayoutManagerWithInitPosition(bannerRecyclerView.context)
            // Suppose DensityUtils.dpToPx gives 78 px for 26 dp on a 1080 px wide screen. Then
            // itemViewWidth is 1002, edgePadding is 39 and speedFactor is 1000 / 1002, about
            // 0.998.
            val pixelsPerSecond = 250 * 4
            val itemViewWidth =
                getScreenWidth(bannerRecyclerView) - DensityUtils.dpToPx(16f + 10f)
            val edgePadding = (getScreenWidth(bannerRecyclerView) - itemViewWidth) / 2
            val speedFactor: Float = (pixelsPerSecond.toFloat() / itemViewWidth)
            // The pending scroll offsets the initial item by edgePadding, which is half the width
            // left over beside one banner.
            bannerLayoutManager.setPendingScroll(getInitialPosition(), edgePadding.toInt())
            bannerLayoutManager.speedFactor = speedFactor
            bannerRecyclerView.layoutManager = bannerLayoutManager
            bannerRecyclerView.adapter = this
        }
        // The loop is started here directly, as well as from BannerLayoutListener once a banner is
        // visible.
        bannerAdapter?.startAutomaticLoopTask()

    }

    override fun canPurchase(): Boolean {
        return true
    }

    override fun onItemSelected(banner: VipSubBanner, position: Int) {
    }

    override fun onItemClicked(banner: VipSubBanner, position: Int) {
    }
}
