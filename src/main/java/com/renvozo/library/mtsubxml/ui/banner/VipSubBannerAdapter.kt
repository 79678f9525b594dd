/*
 * Feeds subscription banners to a RecyclerView and runs their auto-play tasks. Once purchasing is
 * allowed and there are at least two banners, the item count becomes nearly unbounded and
 * positions wrap modulo the list size, giving an endless carousel that starts mid-range. Clicks
 * and attachments are reported to the PurchaseCallback. The adapter also serves as the holders'
 * BannerCallback, asking the listener to refresh when the most visible holder finishes. Hosts
 * drive onResume, onPause and onDestroy, which act only on holders currently attached to the list.
 */
package com.renvozo.library.mtsubxml.ui.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.findMaxVisibleWidthChildAdapterViewHolder
import com.renvozo.library.mtsubxml.base.rv.forEachChildViewHolder
import kotlin.math.max
import log.core.Logger2
import app.subscription.listener.VipSubBanner
import app.talnenix.ui.util.ClickThrottle
import app.vip.callback.BannerCallback
import app.vip.callback.PurchaseCallback

/**
 * VIP subscription banner data adapter
 */
internal class VipSubBannerAdapter(
    private val listener: PurchaseCallback,
    @Px private val marginStart: Int = 0,
    @Px private var marginEnd: Int = 0,
) : RecyclerView.Adapter<VipSubBannerViewHolder>(), BannerCallback {

    private var recyclerView: RecyclerView? = null
    private var layoutInflater: LayoutInflater? = null

    private val dataList: MutableList<VipSubBanner> = ArrayList()

    /**
     * ClickThrottle drops rapid repeat taps; the banner is looked up from the clicked view, and a
     * view without one is ignored.
     */
    private val itemClickListener = View.OnClickListener { v ->
        if (ClickThrottle.isFastClick()) {
            return@OnClickListener
        }
        val banner = VipSubBannerViewHolder.findBanner(v)
        if (banner != null) {
            listener.onItemSelected(banner, indexOfBanner(banner))
        }
    }

    override val isLoggedIn: Boolean
        get() = listener.canPurchase() && dataSize >= 2

    override val activity: FragmentActivity?
        get() = listener.activity

    override fun onBannerBound(holder: VipSubBannerViewHolder) {
        // Only the holder showing the widest visible area may trigger a refresh, so a finished
        // banner that is off to the side does nothing.
        if (isLoggedIn && recyclerView?.findMaxVisibleWidthChildAdapterViewHolder() == holder) {
            listener.onRefresh()
        }
    }

    fun indexOfBanner(banner: VipSubBanner): Int {
        // Matches by equality; a duplicate banner reports its first index, and an absent one gives
        // -1.
        return dataList.indexOfFirst { it == banner }
    }

    fun getBannerAt(position: Int): VipSubBanner? {
        // Wraps looped positions: with three banners, position 7 maps to index 1. The modulo needs
        // a non-empty list.
        return dataList.getOrNull(position % dataSize)
    }

    /**
     * The initial position of the VIP subscription banner column.
     */
    fun getInitialPosition(): Int {
        if (!isLoggedIn) {
            return 0
        }
        val middle = itemCount / 2
        // With Int.MAX_VALUE - 1 items, middle is 1073741823; for four banners the remainder 3 is
        // removed, giving 1073741820, which maps to index 0 and leaves room to scroll both ways.
        return max(0, middle - (middle % dataSize))
    }

    val dataSize: Int
        get() = dataList.size

    override fun getItemCount(): Int {
        return if (isLoggedIn) Int.MAX_VALUE - 1 else dataSize
    }

    override fun getItemViewType(position: Int): Int {
        val banner = getBannerAt(position)
        return if (banner != null && banner.isVipType())
            BANNER_TYPE_VIDEO
        else
            BANNER_TYPE_IMAGE
    }

    override fun onBindViewHolder(holder: VipSubBannerViewHolder, position: Int) {
        val banner = getBannerAt(position)
        if (banner != null) {
            holder.bindData(banner)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipSubBannerViewHolder {
        val inflater = layoutInflater
            ?: LayoutInflater.from(parent.context).also { layoutInflater = it }

        val holder = if (BANNER_TYPE_VIDEO == viewType) {
            val view = inflater.inflate(R.layout.talnenix_vip__item_vip_sub_video_banner, parent, false)
            VipSubBannerVideoHolder(this, view, marginStart, marginEnd, recyclerView)
        } else {
            val view = inflater.inflate(R.layout.talnenix_vip__item_vip_sub_image_banner, parent, false)
            VipSubBannerViewHolder(this, view, marginStart, marginEnd, recyclerView)
        }

        holder.itemView.setOnClickListener(itemClickListener)
        return holder
    }

    /**
     * Stop the auto-scrolling of the VIP subscription banner and release all resources.
     */
    fun onDestroy() {
        // Only children currently in the list are unbound; detached holders were already unbound
        // in onViewDetachedFromWindow.
        recyclerView?.forEachChildViewHolder { holder -> (holder as? VipSubBannerViewHolder)?.unbindFromWindow() }
    }

    /**
     * Pause the auto-scrolling of the VIP subscription banner list.
     */
    fun onPause() {
        Logger2.debug(TAG, "onPause")
        // Passing true makes video holders pause playback, not just clear their running flag.
        stopAutomaticLoopTask(true)
    }

    /**
     * Resume the swipe playback of the VIP subscription list.
     */
    fun onResume() {
        Logger2.debug(TAG, "onResume")
        startAutomaticLoopTask()
    }

    override fun onViewAttachedToWindow(holder: VipSubBannerViewHolder) {
        holder.onBindHook()
        // Each attach, including a re-attach after scrolling, reports the banner and its index
        // through onItemClicked.
        holder.itemData?.let { listener.onItemClicked(it, indexOfBanner(it)) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onViewDetachedFromWindow(holder: VipSubBannerViewHolder) {
        holder.unbindFromWindow()
    }

    fun setData(dataSet: List<VipSubBanner>) {
        // List equality compares contents, so matching data skips the copy, and passing this same
        // list cannot clear it before addAll; the notify still runs.
        if (dataSet != dataList) {
            dataList.clear()
            dataList.addAll(dataSet)
        }
        notifyDataSetChanged()
    }

    /**
     * Start the scrolling task.
     */
    fun startAutomaticLoopTask(currentHolder: RecyclerView.ViewHolder? = null) {
        Logger2.debug(TAG, "startAutomaticLoopTask")
        // Without an explicit holder, the widest visible child is started; every other attached
        // holder is stopped so only one runs.
        val holder = currentHolder
            ?: recyclerView?.findMaxVisibleWidthChildAdapterViewHolder()

        (holder as? VipSubBannerViewHolder)?.startTask()

        recyclerView?.forEachChildViewHolder {
            if (it != holder) {
                (it as? VipSubBannerViewHolder)?.stopTask()
            }
        }
    }

    /**
     * Stop the scrolling task, video playback pauses synchronously.
     */
    fun stopAutomaticLoopTask(isStopTime: Boolean) {
        Logger2.debug(TAG, "stopAutomaticLoopTask")
        recyclerView?.forEachChildViewHolder { (it as? VipSubBannerViewHolder)?.pauseTask(isStopTime) }
    }

}

private const val TAG = "VipSubBannerAdapter"

private const val BANNER_TYPE_IMAGE = 1
private const val BANNER_TYPE_VIDEO = 2
