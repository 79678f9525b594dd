/*
 * Shows the privacy consent dialog on a bare activity, clicks one of its policy links and checks
 * which page that link starts, then presses agree. The listener's two counters show that agreeing
 * reaches onAgree once, never calls onRefuse, and closes the dialog.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import app.sign.config.UrlConfig
import com.renvozo.dalvovia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer

/** The start's privacy consent dialog and the policy pages it links to. */
@RunWith(RobolectricTestRunner::class)
class PrivacyDialogTest {

    @Test
    fun policyLinksOpenTheConfiguredPagesAndAgreeingReachesTheListener() {
        val base = LocalServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var agreed = 0
        var refused = 0
        val dialog = PrivacyDialog(activity, object : PrivacyDialog.PrivacyListener {
            override fun onRefuse() { refused++ }
            override fun onAgree() { agreed++ }
        })
        dialog.show()

        val message = dialog.findViewById<TextView>(R.id.tv_message)!!
        // The message has exactly two clickable spans. The test clicks the second one in the array
        // getSpans returns, so it depends on that order.
        val spans = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans[1].onClick(message)
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(UrlConfig.privacyPolicyDetailUrl(), opened.dataString)
        // The configured policy URL must point at the local server started above, so opening it
        // never leaves the test machine.
        assertTrue(opened.dataString!!.startsWith(base))

        dialog.findViewById<TextView>(R.id.positive_text)!!.performClick()
        assertEquals(1, agreed)
        assertEquals(0, refused)
        assertFalse(dialog.isShowing)
    }
}
