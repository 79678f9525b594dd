package com.renvozo.dalvovia.init.account

import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity
import com.renvozo.library.account.open.UI
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer

/** Starting a login from the app: the router picks the screen; its own JVM, so no history. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginStartTest {

    @Before
    fun start() {
        LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
    }

    @Test
    fun withoutHistoryOrCarrierNumberTheLoginOpensOnSmsLogin() {
        // no recent account and no carrier number (the one-tap SDK has none): the SMS screen
        AccountHelper.showLoginScreen(UI.FULL_SCREEN)
        val full = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MeltaZaLoginSmsActivity::class.java.name, full.component!!.className)
        // the half-screen style opens the screen container on the same page (type 4)
        AccountHelper.showLoginScreen(UI.HALF_SCREEN)
        val half = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MeltaZaLoginScreenActivity::class.java.name, half.component!!.className)
        assertEquals(4, half.getIntExtra("page", -1))
    }
}
