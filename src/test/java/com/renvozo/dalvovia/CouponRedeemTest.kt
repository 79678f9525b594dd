package com.renvozo.dalvovia

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.startup.InitializationProvider
import app.billing.model.GetRedeemPrefixData
import app.subscription.bridge.config.AppConfig
import app.talnenix.ui.util.VipSubHelper
import com.renvozo.dalvovia.ui.SplashActivity
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.library.mtsubxml.ui.RedeemDialogFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import stubs.server.LocalServer
import stubs.server.SubscriptionRoutes

/**
 * A coupon code on the clipboard, matched against the subscription server's prefix rules, opens the
 * redeem dialog when the app comes to the foreground, on the first screen after the splash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CouponRedeemTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun copiedCodeOpensTheRedeemDialogOnTheFirstScreenAfterTheSplashAndLeavesTheClipboardEmpty() {
        LocalServer.start()
        SubscriptionRoutes.addRedeemPrefix(8, "DV", "100000", "199999")
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        // Android starts the manifest's providers with the process; Robolectric starts one when it is asked
        // for: the process lifecycle comes from androidx.startup's provider
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renvozo.dalvovia.androidx-startup")
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "DV123456"))

        // the launcher in the foreground: agreeing to the privacy terms starts the SDKs (initSdk2)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_text).performClick()
        // the subscription SDK asks the server for the redeem rules 5 s after its init, in the foreground
        waitFor { AppConfig.getPrefix() != null }
        assertEquals(8, AppConfig.getPrefix()!!.redeemCodeLength)
        // the splash leaves the clipboard alone
        assertEquals("DV123456", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.findFragmentByTag(RedeemDialogFragment.TAG) != null }
        // the dialog as drawn, saved as the start command saves its screens
        val dialog = (main.supportFragmentManager.findFragmentByTag(RedeemDialogFragment.TAG) as RedeemDialogFragment).dialog!!
        saveScreen(dialog.window!!.decorView, java.io.File("target/screens/redeem-dialog.png"))
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aCodeMatchesOnlyWithTheServersLengthPrefixAndRange() {
        AppConfig.setPrefix(GetRedeemPrefixData(8, listOf(GetRedeemPrefixData.PrefixList("DV", "100000", "199999"))))
        try {
            assertTrue(VipSubHelper.matchesRedeemRules(" DV123456 "))
            assertFalse(VipSubHelper.matchesRedeemRules("DV223456")) // past the range
            assertFalse(VipSubHelper.matchesRedeemRules("DV1234567")) // too long
            assertFalse(VipSubHelper.matchesRedeemRules("XY123456")) // another prefix
        } finally {
            AppConfig.setPrefix(null)
        }
    }

    /** Turns the main looper until [done] holds, for at most 60 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertTrue(done())
    }
}
