/*
 * Drives a horizontal banner RecyclerView in a subscription window: it sets up snapping, item
 * spacing and the top margin of a sibling layout, fills an optional header from a
 * TopBannerPosition, and builds the adapter and layout manager in showBanners. A scroll listener
 * and a one-shot global layout listener start, pause and resume the adapter's automatic loop, and
 * onRefresh advances it one page when the list is idle. As a PurchaseCallback it reports click and
 * exposure events and forwards clicks to the window callback. onPause, onResume and onDestroy are
 * forwarded to the adapter, so they do nothing until showBanners has created one.
 */
package com.renvozo.library.mtsubxml.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import log.core.Logger2
import log.core.PointReporter
import app.billing.model.GetMarketingModule.TopBannerPosition
import app.subscription.listener.VipSubBanner
import app.vip.callback.PurchaseCallback
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ViewUtils
import com.bumptech.glide.Glide
import com.renvozo.library.mtsubxml.TalneNixWindowConfig
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManagerWithInitPosition
import com.renvozo.library.mtsubxml.ui.banner.BannerIndicator
import com.renvozo.library.mtsubxml.ui.banner.OnVipSubBannerScrollListener
import com.renvozo.library.mtsubxml.ui.banner.VipSubBannerAdapter
import com.renvozo.library.mtsubxml.base.rv.findMaxVisibleWidthChildAdapterPosition
import com.renvozo.library.mtsubxml.base.rv.findMaxVisibleWidthChildAdapterViewHolder
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * A non-null layout switches on item spacing, a computed top margin and the 26dp-inset layout
 * manager; style 2 selects the offset snap helper and a matching centerOffset.
 */
class VipSubFragmentPartOfBannerView(
    private val bannerView: RecyclerView,
    private val fragmentActivity: FragmentActivity,
    private val compact: Boolean,
    private val layout: LinearLayout?,
    private val callback: TalneNixXml.VipWindowCallback?,
    private val pointArgs: TalneNixWindowConfig.PointArgs,
    private val indicator: BannerIndicator? = null,
    private val style: Int = 1,
    private val headerContainer: LinearLayoutCompat? = null
) : PurchaseCallback {

    /**
     * Stays null until showBanners receives a non-empty list, and is replaced with a new adapter
     * on each such call.
     */
    private var adapter: VipSubBannerAdapter? = null
    /**
     * Holds the listener registered in showBanners until it fires or onDestroy removes it; the
     * listener clears this field itself.
     */
    private var globalLayoutListener: OnGlobalLayoutListener? = null
    /**
     * Set in init and reused by showBanners, which adds the 56dp header height to it.
     */
    var topMargin = 0

    /**
     * Its isDragging and isAutoNext state is also read by onRefresh to decide whether an automatic
     * page step may start.
     */
    private val onBannerScrollListener: OnVipSubBannerScrollListener =
        object : OnVipSubBannerScrollListener() {
            override fun onAutoScrolled() {
                Logger2.debug("OnVipSubBannerScrollListener", "onBannerAutoNextScrollStop")
                resumeAutoLoop()
            }

            override fun onDragStarted() {
                Logger2.debug("OnVipSubBannerScrollListener", "onBannerDragScrollStart")
                // The loop is paused during a drag only when the adapter reports a logged-in
                // state, matching the check used when resuming.
                if (adapter?.isLoggedIn == true) {
                    adapter?.stopAutomaticLoopTask(false)
                }
            }

            override fun onDragEnded() {
                Logger2.debug("OnVipSubBannerScrollListener", "onBannerDragScrollStop")
                resumeAutoLoop()
            }

            // Restarts the loop from the holder showing the most visible width; if no child is
            // visible, the loop stays stopped.
            private fun resumeAutoLoop() {
                if (adapter?.isLoggedIn == true) {
                    val firstVisibleItemViewHolder =
                        recyclerView()?.findMaxVisibleWidthChildAdapterViewHolder()
                    if (firstVisibleItemViewHolder != null) {
                        adapter?.startAutomaticLoopTask(firstVisibleItemViewHolder)
                    }
                }
            }
        }

    init {
        addScrollListener()
        // Style 2 snaps with an extra 24dp horizontal shift; any other style uses a plain
        // PagerSnapHelper.
        if (style == 2) {
            val adapter = CustomPagerSnapHelper(DensityUtils.dpToPx(24))
            adapter.attachToRecyclerView(bannerView)
        } else {
            val adapter = PagerSnapHelper()
            adapter.attachToRecyclerView(bannerView)
        }
        if (layout != null) {
            bannerView.addItemDecoration(
                VipSubItemDecoration(
                    DensityUtils.dpToPx(16f), DensityUtils.dpToPx(8f), false
                )
            )
            val layoutParams = layout!!.layoutParams as ConstraintLayout.LayoutParams
            // Example at density 3 on a 1080px screen: (1080 - 96) * 0.50145775 = 493.43,
            // truncated to 493, plus 264 gives 757px.
            topMargin =
                ((screenWidth(bannerView) - DensityUtils.dpToPx(32)) * 0.50145775f).toInt() + DensityUtils.dpToPx(
                    88
                )
            layoutParams.topMargin = topMargin

        }
        // Runs after the block above, so compact mode replaces the 88dp part with 22dp: 493 + 66 =
        // 559px in the same example.
        if (compact && layout != null) {
            val layoutParams = layout!!.layoutParams as ConstraintLayout.LayoutParams
            topMargin =
                ((screenWidth(bannerView) - DensityUtils.dpToPx(32)) * 0.50145775f).toInt() + DensityUtils.dpToPx(
                    22
                )
            layoutParams.topMargin = topMargin
        }
    }

    private fun addScrollListener() {
        bannerView.addOnScrollListener(onBannerScrollListener)
    }

    /**
     * Returns the constructor's RecyclerView, so the result is never null.
     */
    fun recyclerView(): RecyclerView? {
        return bannerView
    }

    /**
     * Uses the full display width in pixels, not the measured width of the view.
     */
    fun screenWidth(view: View): Int {
        return view.resources.displayMetrics.widthPixels
    }

    /**
     * 释放
     */
    fun onDestroy() {
        adapter?.onDestroy()
        // The listener is still registered only if no visible item was ever laid out, because it
        // removes itself once one appears.
        globalLayoutListener?.let { ViewUtils.removeGlobalLayoutListener(bannerView, it) }
    }

    /**
     * 被遮挡
     */
    fun onPause() {
        adapter?.onPause()
    }

    /**
     * 重新显示
     */
    fun onResume() {
        adapter?.onResume()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun showBanners(
        banners: List<VipSubBanner>,
        marginStart: Int = 0,
        marginEnd: Int = 0,
        topBanner: TopBannerPosition? = null,
    ) {
        // Binding is skipped once the activity is finishing or destroyed, so nothing is loaded
        // into views that are going away.
        if (fragmentActivity.isFinishing || fragmentActivity.isDestroyed == true) {
            return
        }
        // The header is shown only when an icon URL is present; without one it is hidden whatever
        // the title is.
        if (topBanner?.title_icon_url != null) {
            headerContainer?.isVisible = true
            if (headerContainer != null) {
                Glide
                    .with(headerContainer)
                    .load(topBanner.title_icon_url)
                    .into(headerContainer.findViewById<ImageView>(R.id.talnenix_vip__iv_vip_sub_icon))
                headerContainer.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_banner_desc).text =
                    topBanner.position_title
                // Titles longer than 20 characters are drawn at 11sp so they fit the header.
                if (topBanner.position_title.length > 20) {
                    headerContainer.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_banner_desc).textSize =
                        11f
                }
            }
            // A header tap reports the click event with the window's point arguments and then
            // opens the position's jumping_url.
            headerContainer?.setOnClickListener {
                PointReporter.trackEvent(
                    "vip_halfwindow_current_used_benefits_click",
                    touchType = pointArgs.touch,
                    location = pointArgs.location,
                    source = pointArgs.source,
                    customParams = pointArgs.customParams
                )

                callback?.onUrlOpened(
                    fragmentActivity,
                    topBanner.jumping_url
                )
            }
            if (compact) {
                (headerContainer?.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
                    DensityUtils.dpToPx(0)
            }
        } else {
            headerContainer?.isVisible = false
        }
        // With no banners, the list is hidden and the layout sits 20dp (compact) or 64dp below the
        // top, plus 56dp when the header is shown; compact with header gives 76dp.
        if (banners.isEmpty() || banners.size == 0) {
            val layoutParams = layout?.layoutParams as? ConstraintLayout.LayoutParams
            val headerHeight = if (topBanner?.title_icon_url != null) DensityUtils.dpToPx(56) else 0
            layoutParams?.topMargin =
                if (compact) {
                    DensityUtils.dpToPx(20) + headerHeight
                } else {
                    DensityUtils.dpToPx(64) + headerHeight
                }

            bannerView.isVisible = false
        } else {
            // The header pushes the layout down by 56dp beyond the margin computed in init.
            if (topBanner?.title_icon_url != null) {
                val headerHeight = DensityUtils.dpToPx(56)
                (layout?.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin =
                    topMargin + headerHeight
            }

            if (banners.size == 1) {
                // Invisible rather than gone, so the indicator keeps its space when there is only
                // one banner.
                indicator?.isInvisible = true
            }

            // The loop is started by this listener only after layout has produced a visible child,
            // because the loop is started from a visible item.
            ViewUtils.addGlobalLayoutListener(
                bannerView,
                BannerGlobalLayoutListener(
                    bannerView, this
                ).also { globalLayoutListener = it })
            adapter = VipSubBannerAdapter(this, marginStart, marginEnd)
            adapter!!.setData(banners)
            // The offset works out to half of 26dp, e.g. 39px at density 3, so the first item
            // starts inset by that amount.
            if (layout != null) {
                bannerView.layoutManager =
                    CenterLayoutManagerWithInitPosition(bannerView.context).apply {
                        setPendingScroll(
                            position = adapter!!.getInitialPosition(),
                            offset = ((
                                    screenWidth(bannerView) - (
                                            screenWidth(
                                                bannerView
                                            ) - DensityUtils.dpToPx(26f)
                                            )
                                    ) / 2f).toInt()
                        )
                        speedFactor = (1000 / (screenWidth(bannerView) - DensityUtils.dpToPx(26f))).toFloat()
                    }
            }
            // Without a layout the offset is zero; style 2 adds a 24dp centerOffset, the same
            // value the custom snap helper adds.
            if (layout == null) {
                bannerView.layoutManager =
                    CenterLayoutManagerWithInitPosition(bannerView.context).apply {
                        setPendingScroll(
                            position = adapter!!.getInitialPosition(),
                            offset = ((
                                    screenWidth(bannerView) - (
                                            screenWidth(
                                                bannerView
                                            ) - DensityUtils.dpToPx(0f)
                                            )
                                    ) / 2f).toInt()
                        )
                        speedFactor = (1000 / (screenWidth(bannerView) - DensityUtils.dpToPx(0f))).toFloat()
                        if (style == 2) {
                            centerOffset = DensityUtils.dpToPx(24)
                        }
                    }
            }
            // The adapter is attached after the layout manager so the pending initial scroll
            // applies to the first layout.
            bannerView.adapter = adapter
        }


    }

    fun reloadBanners(banners: List<VipSubBanner>) {
        // The existing adapter and layout manager are kept; if showBanners never built an adapter,
        // this and the delayed restart do nothing.
        adapter?.setData(banners)
        // The loop restarts on the main thread, 100ms after setData.
        bannerView.postDelayed({
            adapter?.startAutomaticLoopTask()
        }, 100)
    }

    override val activity: FragmentActivity?
        get() = fragmentActivity

    /**
     * Always allows purchases; no condition is checked.
     */
    override fun canPurchase(): Boolean {
        return true
    }

    override fun onItemClicked(banner: VipSubBanner, position: Int) {
        // The customParams are added last, so a "type" or "entrance" key in them overrides the
        // values set here.
        val params = HashMap<String, String>(pointArgs.customParams.size)
        params["type"] = banner.type.toString()
        params["entrance"] = pointArgs.source.toString()
        params.putAll(pointArgs.customParams)
        PointReporter.trackEvent(
            "vip_halfwindow_banner_click",
            materialId = banner.bannerId.toString(),
            customParams = params
        )

        // Only the banner's scheme is forwarded; what it opens is left to the callback.
        callback?.onSkipUrl(banner.scheme.toString())
    }

    /**
     * Called for the selected banner; it logs an exposure event and moves the indicator to that
     * position.
     */
    override fun onItemSelected(banner: VipSubBanner, position: Int) {
        val params = HashMap<String, String>(pointArgs.customParams.size)
        params["type"] = banner.type.toString()
        params["entrance"] = pointArgs.source.toString()
        params.putAll(pointArgs.customParams)
        PointReporter.trackEvent(
            "vip_halfwindow_banner_exp",
            materialId = banner.bannerId.toString(),
            customParams = params
        )

        indicator?.setCurrentPosition(position)
    }

    override fun onRefresh() {
        // Steps only when no drag or automatic step is in progress and the adapter reports a
        // logged-in state, so a refresh never fights a user scroll.
        if (!onBannerScrollListener.isDragging() && !onBannerScrollListener.isAutoNext() && adapter?.isLoggedIn == true) {
            val nextPosition = bannerView.findMaxVisibleWidthChildAdapterPosition() + 1
            // Marked before scrolling so that the listener treats the scroll's end as automatic
            // and resumes the loop through onAutoScrolled.
            onBannerScrollListener.markAutoNext()
            bannerView.smoothScrollToPosition(nextPosition)
        }
    }

    /**
     * Restarts the automatic loop once the banner list has laid out a visible item.
     */
    private class BannerGlobalLayoutListener(
        private val bannerView: RecyclerView,
        private val owner: VipSubFragmentPartOfBannerView
    ) : OnGlobalLayoutListener {

        /**
         * Fires on every layout pass until a visible holder exists, then unregisters itself and
         * clears the owner's field so onDestroy does not remove it again.
         */
        override fun onGlobalLayout() {
            if (bannerView.findMaxVisibleWidthChildAdapterViewHolder() != null) {
                ViewUtils.removeGlobalLayoutListener(bannerView, this)
                owner.globalLayoutListener = null
                owner.adapter?.startAutomaticLoopTask()
            }
        }
    }

    /**
     * Adds a fixed horizontal shift to every snap: a centered item at density 3 gets [0, y] turned
     * into [72, y] for 24dp.
     */
    class CustomPagerSnapHelper(
        private val extraOffset: Int,
    ) : PagerSnapHelper() {
        override fun calculateDistanceToFinalSnap(
            layoutManager: RecyclerView.LayoutManager,
            targetView: View,
        ): IntArray? {
            val out = super.calculateDistanceToFinalSnap(layoutManager, targetView)
            // A null result from the base class is passed through unchanged, so no snap happens in
            // that case.
            if (out != null) {
                out[0] += extraOffset
            }
            return out
        }
    }

}
