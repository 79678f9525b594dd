package com.renvozo.library.mtsubxml.ui.banner

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import app.subscription.listener.VipSubBanner
import app.vip.callback.BannerCallback
import com.renvozo.library.mtsubxml.R
import com.renvozo.meipaimv.mediaplayer.view.VideoTextureView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer

/** Job M104 from the VIP window's banner row: a video banner plays once, rests at its end and hands on to the next banner. */
@RunWith(RobolectricTestRunner::class)
class VipSubBannerVideoHolderTest {

    @Test
    fun videoBannerPlaysToItsEndThenHandsOnWithoutReplaying() {
        val app = RuntimeEnvironment.getApplication()
        var handedOn = 0
        val row = object : BannerCallback {
            override val activity: FragmentActivity? = null
            override val isLoggedIn = true // a looping row of several banners
            override fun onBannerBound(holder: VipSubBannerViewHolder) { handedOn++ }
        }
        val view = LayoutInflater.from(app).inflate(R.layout.talnenix_vip__item_vip_sub_video_banner, null)
        val holder = VipSubBannerVideoHolder(row, view, 0, 0, null)
        holder.bindData(VipSubBanner(type = 1, coverUri = "", videoUri = LocalServer.start() + "/player/media/tone.wav"))
        holder.onBindHook()
        view.findViewById<VideoTextureView>(R.id.talnenix_vip__ttv_banner_video_show)
            .surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        holder.startTask()
        var rounds = 0
        while (handedOn == 0 && rounds++ < 200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals(1, handedOn)
        // its turn again: the video that ended hands on at once instead of playing again
        holder.startTask()
        assertEquals(2, handedOn)
        holder.unbindFromWindow()
    }
}
