package com.renvozo.dalvovia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import stubs.server.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in Robolectric as a launcher does: the Application named in the manifest, then the
 * activity of the MAIN/LAUNCHER intent, following each activity that a screen starts, with the replacement server running. Every
 * screen reached is saved as a PNG under target/screens/: the consent dialog (accepted) and each tab
 * of the main screen too. Run it with the README's start command; the
 * test run of CI leaves it out (its name is no test's).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        LocalServer.start()
        // the device: 8 GB free on the data partition (Robolectric reports none), so the start's
        // storage check passes
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        var intent: Intent? = launch.setClassName(app, info.name)
        val screens = File("target/screens").apply { mkdirs() }
        var n = 0
        while (intent != null && n < MAX_SCREENS) {
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val cls = try {
                Class.forName(name) as Class<out Activity>
            } catch (e: ClassNotFoundException) {
                println("Screen $name is not in the build yet (build-excludes.txt)")
                return
            }
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            settle()
            // a dialog over the screen (the privacy consent) is saved too, then accepted
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                saveScreen(dialog.window!!.decorView, File(screens, "%02d-%s-dialog.png".format(++n, cls.simpleName)))
                dialog.findViewById<View>(com.renvozo.dalvovia.R.id.positive_text)?.performClick()
                settle()
            }
            val file = File(screens, "%02d-%s.png".format(++n, cls.simpleName))
            saveScreen(activity.window.decorView, file)
            println("Screen ${cls.name} -> $file")
            // the main screen: each of its four tabs
            val tabs = activity.findViewById<BottomNavigationView>(com.renvozo.dalvovia.R.id.nav_view)
            if (tabs != null) {
                for (i in 0 until tabs.menu.size()) {
                    val item = tabs.menu.getItem(i)
                    tabs.selectedItemId = item.itemId
                    settle()
                    saveScreen(activity.window.decorView, File(screens, "%02d-%s-%s.png".format(++n, cls.simpleName, item.title)))
                }
                return
            }
            intent = shadowOf(app).nextStartedActivity
        }
    }

    /** Lets 3 s pass on the main looper while the network and image threads answer in real time. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }

    private companion object {
        const val MAX_SCREENS = 12
    }
}

/** Saves [root] as drawn to [file] as a PNG: the start command's screens, and those that screen tests save. */
fun saveScreen(root: View, file: File) {
    val w = root.width.takeIf { it > 0 } ?: 1080
    val h = root.height.takeIf { it > 0 } ?: 1920
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
