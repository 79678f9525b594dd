package com.renvozo.library.mtsubxml.ui.banner

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView
import app.subscription.listener.VipSubBanner
import app.talnenix.ui.util.ViewUtils
import app.vip.callback.BannerCallback
import com.bumptech.glide.Glide
import com.renvozo.library.mtsubxml.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One banner of the VIP window's banner row (an image; VipSubBannerVideoHolder plays a video). While
 * it is the running banner of a looping row it shows for a while and then hands on to the next.
 */
open class VipSubBannerViewHolder(
    val callback: BannerCallback,
    itemView: View,
    @Px private val marginStart: Int,
    @Px private val marginEnd: Int,
    private val recyclerView: RecyclerView?,
) : RecyclerView.ViewHolder(itemView) {

    var itemData: VipSubBanner? = null
        private set

    /** Whether this banner is the one running now. */
    protected val taskRunning = AtomicBoolean(false)

    protected val coverShowImage: ImageView? = itemView.findViewById(R.id.talnenix_vip__iv_banner_cover)
    private val loadingView: View? = itemView.findViewById(R.id.talnenix_vip__pb_banner_loading)
    private val handler = Handler(Looper.getMainLooper())
    private val showTimeUp = Runnable {
        if (isCallbackVisible && taskRunning.getAndSet(false)) {
            callback.onBannerBound(this)
        }
    }

    /** The row loops (two or more banners), so a banner that has run hands on to the next. */
    val isCallbackVisible: Boolean
        get() = callback.isLoggedIn

    fun bindData(banner: VipSubBanner) {
        itemData = banner
        itemView.setTag(R.id.talnenix_tag_item_data, banner)
    }

    /** The holder is shown: its cover is loaded. */
    open fun onBindHook() {
        val banner = itemData ?: return
        bindCover(banner.coverUri, banner.front_picture_url, 1)
    }

    open fun unbindFromWindow() {
        handler.removeCallbacks(showTimeUp)
        taskRunning.set(false)
    }

    open fun startTask() {
        taskRunning.set(true)
        handler.removeCallbacks(showTimeUp)
        handler.postDelayed(showTimeUp, SHOW_MILLIS)
    }

    open fun stopTask() {
        taskRunning.set(false)
        handler.removeCallbacks(showTimeUp)
    }

    open fun pauseTask(isStopTime: Boolean) {
        taskRunning.set(false)
        if (isStopTime) {
            handler.removeCallbacks(showTimeUp)
        }
    }

    /** Loads the cover (or, when there is none, the front picture) into the cover image. */
    fun bindCover(coverUri: String, frontPictureUrl: String?, type: Int) {
        val image = coverShowImage ?: return
        val url = coverUri.ifEmpty { frontPictureUrl.orEmpty() }
        ViewUtils.showView(image)
        if (url.isNotEmpty()) {
            Glide.with(image).load(url).into(image)
        }
    }

    open fun showLoading() {
        loadingView?.let { ViewUtils.showView(it) }
    }

    open fun closeLoading() {
        loadingView?.let { ViewUtils.hideView(it) }
    }

    /** Leaves the row's side margins around the banner. */
    fun initLayoutParams(@Px marginEnd: Int) {
        val params = itemView.layoutParams as? RecyclerView.LayoutParams ?: return
        params.marginStart = marginStart
        params.marginEnd = marginEnd
        itemView.layoutParams = params
    }

    companion object {
        private const val SHOW_MILLIS = 3000L

        /** The banner a clicked item view shows. */
        fun findBanner(view: View): VipSubBanner? = view.getTag(R.id.talnenix_tag_item_data) as? VipSubBanner
    }
}
