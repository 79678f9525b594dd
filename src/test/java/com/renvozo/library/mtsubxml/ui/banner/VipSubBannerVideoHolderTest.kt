/*
 * Drives a two-banner VIP video row in a Robolectric activity and checks that a finished video
 * hands on to the next banner rather than replaying. The test fills the adapter and fires the
 * video view's surface callback by hand. It then resumes the adapter and pumps the main looper
 * until the callback's onRefresh counter moves. A hand-written PurchaseCallback is the only
 * observer, and its onRefresh counter is what every assertion reads.
 */
package com.renvozo.library.mtsubxml.ui.banner

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.subscription.listener.VipSubBanner
import app.vip.callback.PurchaseCallback
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.findMaxVisibleWidthChildAdapterViewHolder
import com.renvozo.meipaimv.mediaplayer.view.VideoTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer

/** The app's player in the VIP window's banner row: a video banner plays once, rests at its end and hands on to the next banner. */
@RunWith(RobolectricTestRunner::class)
class VipSubBannerVideoHolderTest {

    /**
     * One pump advances the main looper's clock by 100 ms and then sleeps 20 ms of real time, so
     * work done off the main thread can post its results back.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(20)
    }

    @Test
    fun videoBannerPlaysToItsEndThenHandsOnWithoutReplaying() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Counts onRefresh calls, which is how the test sees a banner handing on.
        var refreshed = 0
        val adapter = VipSubBannerAdapter(object : PurchaseCallback {
            override val activity: FragmentActivity? = null
            override fun canPurchase() = true
            override fun onItemClicked(item: VipSubBanner, depth: Int) {}
            override fun onItemSelected(item: VipSubBanner, depth: Int) {}
            override fun onRefresh() { refreshed++ }
        })
        val row = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
        }
        activity.setContentView(row)
        // two VIP banners with video: a looping row
        val video = LocalServer.start() + "/player/media/tone.wav"
        // Both banners share one local media URL and differ only in bannerId, so which banner is
        // shown never changes what is played.
        adapter.setData(listOf(1L, 2L).map { VipSubBanner(bannerId = it, type = 2, coverUri = "", videoUri = video) })
        // Scrolling before the first pump lets that pump lay out the row with the starting item in
        // view.
        row.scrollToPosition(adapter.getInitialPosition())
        idle()
        val holder = row.findMaxVisibleWidthChildAdapterViewHolder()
        assertTrue(holder is VipSubBannerVideoHolder)
        holder!!.itemView.findViewById<VideoTextureView>(R.id.talnenix_vip__ttv_banner_video_show)
            .surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        adapter.onResume()
        var rounds = 0
        // Waits at most 1500 pumps, which is 150 s of looper time and about 30 s of real sleep,
        // before the count is checked.
        while (refreshed == 0 && rounds++ < 1500) idle()
        assertEquals(1, refreshed)
        // its turn again: the video that ended hands on at once instead of playing again
        adapter.startAutomaticLoopTask()
        // No pump separates the call from this check, so the second hand-on happens inside
        // startAutomaticLoopTask itself.
        assertEquals(2, refreshed)
        adapter.onDestroy()
    }
}
