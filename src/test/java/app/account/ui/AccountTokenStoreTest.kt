/*
 * Tests the account token store. A saved login stays valid until its expiry, given in seconds, and
 * a refreshed token pair overwrites the stored one. Logout hides the login from both read paths,
 * and the token for a user who is not logged in is generated once and then reused.
 */
package app.account.ui

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.open.AccountUserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that login, token refresh and logout rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountTokenStoreTest {

    /**
     * expires_at is in seconds since the epoch, and the user id 42 later reads back as the string
     * uid "42".
     */
    private fun success(expiresAt: Long) = MeltaZaLoginSuccessBean().apply {
        access_token = "access"
        refresh_token = "refresh"
        expires_at = expiresAt
        user = AccountUserBean().apply { id = 42L }
    }

    @Test
    fun aSavedLoginIsValidUntilItExpiresAndLogoutDropsIt() {
        // One hour ahead of now, converted from milliseconds to seconds.
        val later = System.currentTimeMillis() / 1000 + 3600
        AccountTokenStore.saveLoginSuccessBean(success(later), "client")
        val login = AccountTokenStore.getLoginBean("client")
        assertTrue(AccountTokenStore.isLoginBeanValid(login))
        assertEquals("42", login.uid)

        // a refreshed pair replaces the tokens of the stored login
        AccountTokenStore.save(success(later).apply { access_token = "access2" }, "client")
        assertEquals("access2", AccountTokenStore.getLoginBeanNoCache("client").access_token)

        AccountTokenStore.setLoggedOut(true)
        assertNull(AccountTokenStore.getLoginBean("client"))
        // load still returns an object after logout, but that object has no access token.
        assertNull(AccountTokenStore.load("client").access_token)
    }

    @Test
    fun anExpiredOrEmptyLoginIsNotValid() {
        // One second in the past, so the saved login is already expired.
        AccountTokenStore.saveLoginSuccessBean(success(System.currentTimeMillis() / 1000 - 1), "old")
        assertFalse(AccountTokenStore.isLoginBeanValid(AccountTokenStore.getLoginBean("old")))
        assertFalse(AccountTokenStore.isLoginBeanValid(null))
        assertFalse(AccountTokenStore.hasRefreshToken(MeltaZaLoginSuccessBean()))
    }

    @Test
    fun theUnloginTokenIsMadeOnceAndKept() {
        val context = RuntimeEnvironment.getApplication()
        val token = AccountTokenStore.getUnloginToken(context)
        // A second call returns the same 32-character value instead of making a new one.
        assertEquals(32, token.length)
        assertEquals(token, AccountTokenStore.getUnloginToken(context))
    }
}
