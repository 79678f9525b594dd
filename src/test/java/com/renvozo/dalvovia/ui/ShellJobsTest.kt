/*
 * Robolectric tests of the shell's screens, run against the local stub server whose base URL is
 * kept in base. Most tests build an activity, act on its views, and then check which web page
 * opened. openedUrl reads the LaunchWebParams from the next started activity, and each call
 * consumes one started intent, so consecutive calls check consecutive launches. waitFor polls with
 * an assertion, settle turns the looper a fixed amount, texts and clickText search the view tree
 * by visible text, and exitsOf captures System.exit calls through a security manager.
 * StartupRoutes.offerUpgrade is server state shared across tests, so every test that sets it
 * clears it again in a finally block.
 */
package com.renvozo.dalvovia.ui

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.download.DownloadCallback
import app.image.download.ImageDownloader
import app.sign.config.UrlConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.model.splash.SplashInfo
import com.renvozo.dalvovia.ui.about.AboutActivity
import com.renvozo.dalvovia.ui.config.AppConfigActivity
import com.renvozo.dalvovia.utilities.DataStoreUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.renvozo.dalvovia.ui.ad.AdActivity
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.dalvovia.ui.member.MemberCenterActivity
import com.renvozo.dalvovia.ui.privacy.PrivacyActivity
import com.renvozo.dalvovia.ui.serviceItems.ServiceItemsActivity
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.mtcpweb.LaunchWebParams
import com.google.gson.Gson
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import stubs.server.LocalServer
import stubs.server.StartupRoutes

/**
 * The shell's features, each from the screen that starts it, on the content of the replacement
 * server (StartupRoutes), after the privacy consent (initSdk2).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShellJobsTest {

    private val app get() = RuntimeEnvironment.getApplication() as DALVOVIAApplication
    private lateinit var base: String

    @Before
    fun consented() {
        base = LocalServer.start()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        app.initSdk2()
    }

    /** The ad screen on the server's splash ad, its image cached by the splash before. */
    private fun adScreen(): AdActivity {
        // Reads the splash ad JSON straight from the server and takes its data field. That field
        // is re-serialised and parsed again as SplashInfo, because the first parse yields only a
        // map.
        val info = Gson().fromJson(URL("$base/app/idphoto/open_screen_ad").readText(), Map::class.java)["data"]
            .let { Gson().fromJson(Gson().toJson(it), SplashInfo::class.java) }
        // the splash downloads the ad's image into the disk cache before it opens the ad
        var cached: Boolean? = null
        // The callback may run on another thread, and null means still pending; waitFor below
        // turns the looper until one of the callbacks sets it.
        ImageDownloader.downloadImage(info.image, object : DownloadCallback {
            override fun onSuccess() { cached = true }
            override fun onFailure() { cached = false }
        })
        waitFor("the ad image cached") { cached != null }
        assertEquals(true, cached)
        // The ad screen gets its SplashInfo through the extra named info, as it would when the
        // splash starts it.
        return Robolectric.buildActivity(AdActivity::class.java, Intent(app, AdActivity::class.java).putExtra("info", info))
            .setup().get()
    }

    @Test
    fun a2_splashAdShowsTheServersImageAndGoesOnToTheMainScreen() {
        val ad = adScreen()
        // the skip shows once Glide has loaded the cached image (on its own threads)
        waitFor("the skip shown") { ad.findViewById<View>(R.id.tv_skip).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, ad.findViewById<View>(R.id.tv_skip).visibility)
        // skip leads to the main screen
        ad.findViewById<View>(R.id.tv_skip).performClick()
        // Checks that skip leads to the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(ad).nextStartedActivity.component!!.className)
    }

    @Test
    fun a2_tappingTheAdOpensItsPage() {
        val ad = adScreen()
        val hotspot = ad.findViewById<View>(R.id.iv_hotspot)
        waitFor("the hot spot shown") { hotspot.visibility == View.VISIBLE }
        hotspot.performClick()
        // the main screen opens, and over it the ad's page (the last started comes first)
        val url = android.net.Uri.parse(openedUrl(ad))
        // clearQuery removes uuid and any other parameters, leaving only the page address to
        // compare.
        assertEquals("$base/h5/activity/splash", url.buildUpon().clearQuery().build().toString())
        assertEquals(DALVOVIAApplication.uuid, url.getQueryParameter("uuid"))
        assertEquals(MainActivity::class.java.name, shadowOf(ad).nextStartedActivity.component!!.className)
    }

    @Test
    fun a3_theFourTabsSwitchThePages() {
        val main = mainScreen()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // Pins the order of the menu titles, which the tab indices in the loop below depend on.
        assertEquals(listOf("Home", "Tools", "AI", "Me"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        val pager = main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.nav_view_page)
        // the pages stand in the order home, me, tools, AI
        for ((tab, page) in listOf(3 to 1, 2 to 3, 1 to 2, 0 to 0)) {
            nav.selectedItemId = nav.menu.getItem(tab).itemId
            settle()
            assertEquals(page, pager.currentItem)
        }
    }

    @Test
    fun a3_aPushOpensItsPageWithTheInstallIdAndChannel() {
        // Builds the extras that a notification tap carries: push set to true and the page in uri.
        val intent = Intent(app, MainActivity::class.java).putExtra("push", true).putExtra("uri", "$base/h5/news")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val url = android.net.Uri.parse(openedUrl(main))
        assertEquals("$base/h5/news", url.buildUpon().clearQuery().build().toString())
        assertEquals(DALVOVIAApplication.uuid, url.getQueryParameter("uuid"))
        // Only the presence of channel is checked, not its value.
        assertTrue(url.queryParameterNames.contains("channel"))
    }

    @Test
    fun a3_aNewerVersionOnTheServerIsOfferedThroughTheStore() {
        // Sets the version the stub server advertises; the finally block resets it so later tests
        // in the same process see no offer.
        StartupRoutes.offerUpgrade("1.5.0")
        try {
            // Granted before the main screen is built, so the permission is already held when the
            // screen starts.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
            mainScreen()
            // the server's answer comes on another thread
            waitFor("the update prompt") { ShadowDialog.getLatestDialog() is app.dialog.MarketDialog }
            val prompt = ShadowDialog.getLatestDialog()
            assertTrue(prompt is app.dialog.MarketDialog && prompt.isShowing)
        } finally {
            StartupRoutes.offerUpgrade(null)
        }
    }

    @Test
    fun a4_homeShowsTheTypesTheirItemsAndOpensSearch() {
        val main = mainScreen()
        // Waits for the type names and the first type's items together, since the items load after
        // the types.
        waitFor("the types and their items") {
            texts(main.window.decorView).containsAll(listOf("Common sizes", "Exams", "Visas", "Documents", "One inch", "25×35mm"))
        }
        val shown = texts(main.window.decorView)
        assertTrue(shown.containsAll(listOf("Common sizes", "Exams", "Visas", "Documents")))
        // the first type's items, paged from the server
        assertTrue(shown.containsAll(listOf("One inch", "25×35mm")))
        // The click listener sits on the title's parent, not on the title itself.
        main.findViewById<View>(R.id.tv_title).let { (it.parent as View).performClick() }
        assertEquals(UrlConfig.searchUrl(), openedUrl(main))
    }

    @Test
    fun a4_homeBannersAreTheServersAndOpenTheirPages() {
        val main = mainScreen()
        // Assumes the banner's first child is a ViewPager2 and that the pager's first child is its
        // internal RecyclerView.
        val pager = homeOf(main).binding.banner.getChildAt(0) as androidx.viewpager2.widget.ViewPager2
        val slides = pager.getChildAt(0) as RecyclerView
        // the server's three banners in place of the placeholder slide
        waitFor("the server's banners") {
            // The shown slide's view holder must also be bound, because the click below goes to
            // its item view.
            pager.adapter?.itemCount == 3 && slides.findViewHolderForAdapterPosition(pager.currentItem) != null
        }
        val shown = pager.currentItem
        slides.findViewHolderForAdapterPosition(shown)!!.itemView.performClick()
        // Banner URLs are numbered from 1: currentItem 0 expects /h5/banner/home/1.
        assertEquals("$base/h5/banner/home/${shown + 1}", openedUrl(main))
    }

    @Test
    fun a4_anItemOpensItsDetailPageAndTheSelectionIconTheRefinePage() {
        val main = mainScreen()
        waitFor("the first type's items") { texts(main.window.decorView).contains("One inch") }
        // the home's click guard keeps the time of the last click it let through from an earlier test of
        // this process, while the clock starts anew with each test: the clock moves past it first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        clickText(main, "One inch")
        assertEquals("$base/h5/item/101", openedUrl(main))
        // Lets the detail launch finish before the second click, so the next openedUrl reads the
        // refine page.
        settle()
        homeOf(main).binding.iconImage.performClick()
        assertEquals(UrlConfig.refineUrl(), openedUrl(main))
    }

    @Test
    fun a5_toolsTabListsTheToolsAndOpensOne() {
        val main = mainScreen()
        // Index 1 is the Tools tab, which according to a3 shows pager page 2.
        select(main, 1)
        waitFor("the tools") { texts(main.window.decorView).containsAll(listOf("Background change", "Photo resize", "Receipt check")) }
        assertTrue(texts(main.window.decorView).containsAll(listOf("Background change", "Photo resize", "Receipt check")))
        clickText(main, "Photo resize")
        assertEquals("$base/h5/tool/1", openedUrl(main))
    }

    @Test
    fun a6_aiTabListsThePagesAndOpensOne() {
        val main = mainScreen()
        select(main, 2)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view_ai)
        // Waits for both the item count and a bound first cell, because the click targets a view
        // inside that cell.
        waitFor("the AI pages") { list.adapter?.itemCount == 5 && list.findViewHolderForAdapterPosition(0) != null }
        // the server's four pages and the closing "more to come" cell
        assertEquals(5, list.adapter!!.itemCount)
        // Clicks the cell's image view, which carries the listener, not the cell itself.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_ai_list).performClick()
        assertEquals("$base/h5/ai/0", openedUrl(main))
    }

    @Test
    fun a7_meTabShowsTheLatestOrderAndOpensItsPages() {
        val main = mainScreen()
        select(main, 3)
        // The order number appears inside a longer text, so it is matched with contains.
        waitFor("the latest order") { texts(main.window.decorView).let { t -> t.contains("One inch") && t.any { it.contains("P20261201001") } } }
        val shown = texts(main.window.decorView)
        assertTrue(shown.contains("One inch"))
        assertTrue(shown.any { it.contains("P20261201001") })
        main.findViewById<View>(R.id.tv_order_detail).performClick()
        assertEquals("$base/h5/order/P20261201001", openedUrl(main))
        main.findViewById<View>(R.id.tv_strategies).performClick()
        assertEquals(UrlConfig.strategiesUrl(), openedUrl(main))
        main.findViewById<View>(R.id.tv_service_center).performClick()
        assertEquals(UrlConfig.serviceCenterUrl(), openedUrl(main))
    }

    @Test
    fun a7_meTabRatesInTheStoreAndChecksForUpdates() {
        val main = mainScreen()
        select(main, 3)
        main.findViewById<View>(R.id.tv_rate_app).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)
        // the check asks the server, which offers nothing newer
        main.findViewById<View>(R.id.tv_score).performClick()
        // The toast carries the app's own string resource, so the expected text is read from the
        // activity.
        waitFor("the answer's toast") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == main.getString(R.string.the_latest_version) }
        assertEquals(main.getString(R.string.the_latest_version), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun a7_meTabsUpdateCheckPromptsForANewerVersion() {
        val main = mainScreen()
        select(main, 3)
        // offered once the main screen's own check has answered
        StartupRoutes.offerUpgrade("1.9.0")
        try {
            // Confirms that no update prompt is showing yet, so the prompt found below comes from
            // the tv_score click.
            assertTrue(ShadowDialog.getLatestDialog() !is app.dialog.MarketDialog)
            main.findViewById<View>(R.id.tv_score).performClick()
            waitFor("the update prompt") { ShadowDialog.getLatestDialog().let { it is app.dialog.MarketDialog && it.isShowing } }
        } finally {
            StartupRoutes.offerUpgrade(null)
        }
    }

    @Test
    fun a8_memberCentreShowsTheServersEquities() {
        // the screen's shimmer repeats 99999 times: a device with animations off
        android.animation.ValueAnimator.setDurationScale(0f)
        val centre = Robolectric.buildActivity(MemberCenterActivity::class.java).setup().get()
        waitFor("the equities") { texts(centre.window.decorView).containsAll(listOf("Unlimited saves", "HD photos")) }
        assertTrue(texts(centre.window.decorView).containsAll(listOf("Unlimited saves", "HD photos")))
    }

    @Test
    fun a8_memberCentrePayButtonOpensTheVipWindowOfTheServersProducts() {
        android.animation.ValueAnimator.setDurationScale(0f)
        // Turns animations off again, since this test may run in a process where a8's call has not
        // run.
        val centre = Robolectric.buildActivity(MemberCenterActivity::class.java).setup().get()
        centre.binding.payButton.performClick()
        // the window opens once the subscription server has answered the entrance's products
        waitFor("the VIP window") { centre.supportFragmentManager.fragments.any { it is VipSubDialogFragment } }
    }

    @Test
    fun a9_legalPagesOpenTheirAgreements() {
        val items = Robolectric.buildActivity(ServiceItemsActivity::class.java).setup().get()
        // Each row is clicked in turn, and each openedUrl call consumes that row's launch.
        val rows = mapOf(
            R.id.settings_row_H to UrlConfig.privacyPolicyPageUrl(),
            R.id.settings_row_A to UrlConfig.agreementUrl(),
            R.id.settings_row_B to UrlConfig.privacyPolicyChildUrl(),
            R.id.settings_row_C to UrlConfig.airRuleUrl(),
        )
        for ((row, url) in rows) {
            items.findViewById<View>(row).performClick()
            assertEquals(url, openedUrl(items))
        }
    }

    @Test
    fun a10_aboutShowsTheVersionAndOpensTheRecordPage() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val shown = texts(about.window.decorView)
        // The version text and the record URL must both appear as visible text.
        assertTrue(shown.containsAll(listOf("V1.4.2", UrlConfig.icpRecordUrl())))
        clickText(about, UrlConfig.icpRecordUrl())
        assertEquals(UrlConfig.icpRecordUrl(), openedUrl(about))
    }

    @Test
    fun a11_privacyPageLoadsThePolicyUnderItsTitleAndBackLeavesIt() {
        val url = UrlConfig.privacyPolicyDetailUrl()
        val page = Robolectric.buildActivity(PrivacyActivity::class.java, Intent(app, PrivacyActivity::class.java)
            .putExtra("title", "Privacy policy").putExtra("url", url)).setup().get()
        val loaded = shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl
        // Uses startsWith because the loaded URL may carry more after the configured one; the
        // message shows the actual URL on failure.
        assertTrue(loaded, loaded.startsWith(url))
        assertEquals("Privacy policy", page.findViewById<TextView>(R.id.title_text).text.toString())
        // no earlier page: back leaves the screen
        page.findViewById<View>(R.id.back_image).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun a12_debugScreenStoresTheChosenEnvironmentAndRestartsFromTheSplash() {
        val config = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        // the stored settings are read on Dispatchers.IO and shown on the main thread
        waitFor("the stored environment shown") { config.binding.modeGroup.checkedRadioButtonId != -1 }
        // online is the environment shown when nothing else has been chosen.
        assertEquals(R.id.online, config.binding.modeGroup.checkedRadioButtonId)
        // Choosing pre only updates the group; the summary click stores the choice and restarts
        // the app.
        config.binding.modeGroup.check(R.id.pre)
        // the screen ends the process once the splash is started
        assertEquals(listOf(0), exitsOf { config.binding.summaryText.performClick() })
        assertEquals(SplashActivity::class.java.name, shadowOf(config).nextStartedActivity.component!!.className)
        // stored as index + 1: pre is index 4
        assertEquals(5, runBlocking { DataStoreUtil.readPreferences(app).first().env })
    }

    @Test
    fun a9_withdrawingConsentStoresItAndEndsTheApp() {
        // Stores consent first, so the switch starts checked and unchecking it raises the
        // confirmation dialog.
        runBlocking { DataStoreUtil.updatePrivacy(app, true) }
        val items = Robolectric.buildActivity(ServiceItemsActivity::class.java).setup().get()
        // Changing isChecked fires the switch's listener, which shows the dialog read next.
        items.findViewById<android.widget.CompoundButton>(R.id.switch_toggle).isChecked = false
        val confirm = ShadowDialog.getLatestDialog()
        // The dialog's negative button confirms the withdrawal here.
        assertEquals(listOf(0), exitsOf { confirm.findViewById<View>(R.id.negative_text).performClick() })
        assertEquals(false, runBlocking { DataStoreUtil.readPreferences(app).first().privacy })
    }

    /**
     * Runs [action] and lets the screen work until it ends the process; the JVM declines the exit
     * (a security manager: JDK 17 allows one) and the statuses asked for are returned.
     */
    private fun exitsOf(action: () -> Unit): List<Int> {
        // the screen may end the process from a Dispatchers.IO thread
        val exits = java.util.concurrent.CopyOnWriteArrayList<Int>()
        // Every permission other than exit is allowed, so the rest of the test runs unhindered
        // while this manager is installed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                // The status is recorded before throwing, so the exit is stopped and the JVM goes
                // on running.
                throw SecurityException("exit $status")
            }
        })
        try {
            action()
            // Settles up to 100 times while no exit has been seen, each time for 4 s of looper
            // time.
            repeat(100) { if (exits.isEmpty()) settle() }
        } finally {
            // Removed in finally, so later tests run without the manager even when the action
            // throws.
            System.setSecurityManager(null)
        }
        return exits
    }

    private fun mainScreen(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the main screen's startup tasks run before the test acts on it.
        settle()
        return main
    }

    private fun homeOf(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<com.renvozo.dalvovia.ui.home.HomeFragment>().single()

    private fun select(main: MainActivity, index: Int) {
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = nav.menu.getItem(index).itemId
        settle()
    }

    /** Turns the main looper until [done] holds (answers of the server come on other threads), for at most 60 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Unlike the push tests, the wait ends after 60 s and the assertion below reports the
        // failure using the name of what was awaited.
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            // Moves shadow time on by 100 ms per round, which runs delayed tasks sooner than real
            // time would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertTrue(what, done())
    }

    private fun settle() {
        // A fixed 40 rounds: 4 s of looper time and about 1 s of real sleep, whether or not
        // anything is pending.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
    }

    private fun openedUrl(activity: Activity): String {
        // Throws if nothing was started or the started page carries no LaunchWebParams under
        // param.
        val started = shadowOf(activity).nextStartedActivity
        return (started.getSerializableExtra("param") as LaunchWebParams).url
    }

    /**
     * Depth-first in child order; views hidden through isShown are left out, so only visible text
     * is returned.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickText(activity: Activity, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Finds the first TextView with exactly this text; the !! fails if there is none.
        var v: View? = find(activity.window.decorView)!!
        // Walks up to the nearest ancestor with a click listener, since list cells often put the
        // listener on a parent of the text.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }
}
