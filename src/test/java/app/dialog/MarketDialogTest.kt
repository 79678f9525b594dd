/*
 * The test shows MarketDialog twice on a plain AppCompatActivity, after initSdk2 against
 * LocalServer, and clicks one button each time. The store intent is read back through the
 * activity's shadow. The shared counter confirms that onRate reaches the caller for both buttons.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer

/** The main screen's update prompt: "update" opens this app's store page, "skip" opens nothing; both close the prompt and tell the caller. */
@RunWith(RobolectricTestRunner::class)
class MarketDialogTest {

    /**
     * Builds the dialog with a listener that forwards onRate to the given lambda, shows it, and
     * returns it so the test can click its views.
     */
    private fun show(activity: Activity, onRate: () -> Unit) =
        MarketDialog(activity, object : MarketDialog.MarketListener {
            override fun onRate() = onRate()
        }).apply { show() }

    @Test
    fun updateOpensTheStorePageAndSkipOpensNothing() {
        // the prompt comes from the main screen, which opens after consent (initSdk2)
        LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
        // setup() takes the activity through creation to resume, so the dialog has a window to
        // attach to.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var answered = 0

        val update = show(activity) { answered++ }
        // The view with id negative_text is the one that starts the store page.
        update.findViewById<TextView>(R.id.negative_text)!!.performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The URI is the market scheme plus this app's own package name, read from the activity.
        assertEquals(Uri.parse("market://details?id=" + activity.packageName), store.data)
        assertFalse(update.isShowing)

        val skip = show(activity) { answered++ }
        // The view with id positive_text starts nothing; null means no activity was started after
        // the first one was taken.
        skip.findViewById<TextView>(R.id.positive_text)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(skip.isShowing)
        // Two calls, one per dialog, so onRate fires whichever button is clicked.
        assertEquals(2, answered)
    }
}
