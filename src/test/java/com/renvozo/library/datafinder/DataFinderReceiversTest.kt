/*
 * Sends the analytics broadcasts that the manifest's receivers listen for and checks what they
 * leave behind. Each test sends through the shared send helper, which delivers and then runs the
 * main looper. The results are read back from fresh FakerGidInfo instances and from SessionInfo,
 * so the tests observe state that the receivers stored.
 */
package com.renvozo.library.datafinder

import android.content.Intent
import android.os.Looper
import app.datafinder.SessionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The DataFinder side learns the analytics gid and session from the analytics
 * broadcasts, through the receivers that the manifest declares.
 */
@RunWith(RobolectricTestRunner::class)
class DataFinderReceiversTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Setting the package keeps the broadcast inside this app, so only its declared receivers get
     * it.
     */
    private fun send(intent: Intent) {
        app.sendBroadcast(intent.setPackage(app.packageName))
        // Robolectric delivers broadcasts on the main looper, so this idle runs the receivers
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gidBroadcastReachesTheFakerGidInfo() {
        // A new FakerGidInfo reports status 0 while no gid broadcast has arrived yet.
        assertEquals(0, FakerGidInfo().status)
        send(
            Intent("com.renvozo.library.analytics.gid.GID_INFO_CHANGED")
                .putExtra("T_GID_INFO_CHANGED_EVENT", "{\"mId\":\"g-42\",\"mStatus\":2}")
        )
        assertEquals("g-42", FakerGidInfo().id)
        // The payload's mStatus of 2 is expected to come out as a status of 1.
        assertEquals(1, FakerGidInfo().status)

        // a payload without mId is logged and the known gid stays
        send(Intent("T_GID_INFO_CHANGED_EVENT").putExtra("T_GID_INFO_CHANGED_EVENT", "{}"))
        assertEquals("g-42", FakerGidInfo().id)
    }

    @Test
    fun sessionStartSetsAndSessionEndClearsTheSessionId() {
        send(Intent("com.renvozo.library.analytics.ACTION_SESSION_START").putExtra("EXTRA_SESSION_ID", "s-1"))
        assertEquals("s-1", SessionInfo.sessionId)
        send(Intent("com.renvozo.library.analytics.ACTION_SESSION_END").putExtra("EXTRA_SESSION_ID", "s-1"))
        // An end event with the same id as the start leaves no session id.
        assertNull(SessionInfo.sessionId)
    }
}
