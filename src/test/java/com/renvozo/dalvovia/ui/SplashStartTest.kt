package com.renvozo.dalvovia.ui

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog.SingleButtonDialog
import app.image.download.DownloadCallback
import app.image.download.ImageDownloader
import app.sign.config.UrlConfig
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.ui.ad.AdActivity
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.dalvovia.utilities.DataStoreUtil
import com.renvozo.dalvovia.utilities.lru.DiskLruCacheUtil
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import stubs.server.LocalServer
import stubs.server.StartupRoutes

/** The start's storage check, consent and SDK init, and the splash-ad image that the start caches. */
@RunWith(RobolectricTestRunner::class)
class SplashStartTest {

    private val app get() = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    @Test
    fun consentAtTheLauncherStartsTheSdksAndOpensTheServersSplashAd() {
        val base = LocalServer.start()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the consent dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_text).performClick()
        // the main looper's clock stands still, so the splash's 2 s fallback to the main screen does not fire:
        // the next screen is the ad decision's, once the ad's image is in the disk cache
        waitFor("the next screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(AdActivity::class.java.name, next.component!!.className)
        assertEquals("splash-1", next.getParcelableExtra<SplashInfo>("info")!!.splashId)
        assertNotNull(DiskLruCacheUtil.getCacheFile("$base/img/splash.png"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun anAdShownWithinItsIntervalIsSkippedForTheMainScreen() {
        LocalServer.start()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        runBlocking {
            DataStoreUtil.updatePrivacy(app, true)
            // the server's ad asks for 30 minutes between two showings
            DataStoreUtil.updateAdLastShowTime(app, System.currentTimeMillis() - 60_000)
        }
        app.initSdk2()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the next screen") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSplashImageThatFailsTwiceLeavesTheAdForTheMainScreen() {
        LocalServer.start()
        StartupRoutes.withdrawImage("/img/splash.png")
        try {
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
            runBlocking { DataStoreUtil.updatePrivacy(app, true) }
            app.initSdk2()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // the main looper's clock stands still: the main screen comes from the download's fallback, not the 2 s timer
            waitFor("the next screen") { shadowOf(splash).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            assertEquals(2, StartupRoutes.requestsOf("/img/splash.png"))
        } finally {
            StartupRoutes.restoreImage("/img/splash.png")
        }
    }

    /** Runs what the main looper has due, without moving its clock, until [done] holds (at most 60 s). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    @Test
    fun consentAndEnvironmentStoredEarlierApplyAtTheNextStart() {
        runBlocking {
            DataStoreUtil.updatePrivacy(app, true)
            DataStoreUtil.updateNetworkType(app, 2) // the debug screen stores index + 1: rc
        }
        LocalServer.start()
        app.onCreate()
        // initSdk2 ran: the splash cache is open, so a lookup no longer fails for want of a cache
        assertTrue(java.io.File(app.externalCacheDir ?: app.cacheDir, "bitmap").isDirectory)
        assertEquals(1, UrlConfig.getEnvironment())
        UrlConfig.setStoredEnvironment(UrlConfig.ENV_ONLINE + 1)
    }

    @Test
    fun splashImageIsDownloadedInBlocksIntoTheDiskCache() {
        val url = LocalServer.start() + "/img/splash.png"
        app.initSdk2()
        var result: Boolean? = null
        ImageDownloader.downloadImage(url, object : DownloadCallback {
            override fun onSuccess() { result = true }
            override fun onFailure() { result = false }
        })
        val deadline = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, result)
        val cached = DiskLruCacheUtil.getCacheFile(url)
        assertNotNull(cached)
        assertArrayEquals(URL(url).readBytes(), cached!!.readBytes())
    }

    @Test
    fun tooLittleStorageStopsTheStartBeforeTheConsent() {
        // 1,000 free blocks of 4 KB: under the 500 MB that the start asks for
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 1_000, 1_000)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is SingleButtonDialog)
        assertEquals(splash.getString(R.string.text_out_of_memory), dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(splash.isFinishing)
    }
}
