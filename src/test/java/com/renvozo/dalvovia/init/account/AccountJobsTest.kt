package com.renvozo.dalvovia.init.account

import android.os.Looper
import account.api.MeltaZa
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.bean.MeltaZaPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer

/** The account SDK as the app starts it (initSdk2), against the replacement account server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private lateinit var server: String

    @Before
    fun start() {
        server = LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
    }

    /** Turns the main looper until [done] holds, for at most 15 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun initFromTheApplicationSetsUpTheAccountSdk() {
        // F36: platforms, the environment's server (this machine's) and the app's event listener
        assertTrue(MeltaZa.getPlatforms().contains(MeltaZaPlatform.SMS))
        assertEquals(server, MeltaZa.getServerUrl())
        assertTrue(MeltaZa.getEventLiveData().hasObservers())
        assertFalse(MeltaZa.isLoggedIn())
    }
}
