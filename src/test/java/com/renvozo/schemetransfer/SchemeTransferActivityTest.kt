/*
 * Robolectric tests for SchemeTransferActivity. An incoming ACTION_VIEW link is passed to the
 * MtecRouter handler registered for the link's host, and the activity finishes either way. The
 * handler records each SchemeEntity it receives and returns false.
 */
package com.renvozo.schemetransfer

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.scheme.MtecRouter
import app.scheme.SchemeInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An incoming deep link reaches the handler registered for its key. */
@RunWith(RobolectricTestRunner::class)
class SchemeTransferActivityTest {

    private val seen = ArrayList<SchemeEntity>()
    /**
     * The handler ignores its flag and context, records the entity and returns false.
     */
    private val handler = SchemeInterceptor { _: Boolean, _: Context?, entity: SchemeEntity ->
        seen.add(entity); false
    }

    private fun open(link: String) = Robolectric.buildActivity(
        SchemeTransferActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))
    ).setup().get()

    @Test
    fun deepLinkGoesToTheHandlerOfItsHostAndTheActivityCloses() {
        MtecRouter.getInstance().registerScheme("probe", handler)
        // The upper-case scheme must arrive as lower case, and the encoded url query value must
        // come back decoded.
        val activity = open("MTEC://probe/web?url=https%3A%2F%2Fexample.org")
        assertEquals(1, seen.size)
        assertEquals("probe", seen[0].host)
        assertEquals("mtec", seen[0].scheme)
        assertEquals("https://example.org", seen[0].uri.getQueryParameter("url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkWithoutHandlerOnlyClosesTheActivity() {
        MtecRouter.getInstance().registerScheme("probe", handler)
        assertTrue(open("mtec://nobody/web").isFinishing)
        assertTrue(seen.isEmpty())
        // With no handler for the host, route returns false even when given a null context.
        assertEquals(false, MtecRouter.getInstance().route(null, Uri.parse("mtec://nobody/x")))
    }
}
