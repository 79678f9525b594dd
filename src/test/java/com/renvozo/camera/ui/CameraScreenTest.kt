package com.renvozo.camera.ui

import android.content.Intent
import android.webkit.WebView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.mtcpweb.WebViewActivity
import com.renvozo.mtcpweb.view.ScrollerWebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import android.content.pm.PackageManager
import android.view.View
import app.dump.MediaDumpControl
import app.prefs.IdPhotoPermissionPrefs
import org.robolectric.shadows.ShadowEnvironment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.LocalServer
import android.Manifest
import com.renvozo.camera.R
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.ViewGroup
import com.renvozo.library.media.camera.component.preview.MTSurfaceView
import app.render.mtee.MteeRenderJobsTest
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Job 18: a page opens the camera screen. */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.getkeepsafe.relinker", "com.renvozo.mtee", "com.renvozo.core"],
    shadows = [MteeRenderJobsTest.NoEffectLibrary::class, MteeRenderJobsTest.NoEngineLibrary::class]
)
class CameraScreenTest {

    /** The host's camera: one back lens (Camera1 and Camera2 views of it) and the CAMERA grant. */
    private fun giveCamera(app: DALVOVIAApplication, grant: Boolean = true) {
        val info = Camera.CameraInfo()
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK
        ShadowCamera.addCameraInfo(0, info)
        val lens = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", lens)
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Job 19: the camera screen opens with the camera preview in its camera layout. */
    @Test
    fun cameraScreenShowsThePreview() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        app.initSdk2()
        giveCamera(app)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val layout = activity.findViewById<ViewGroup>(R.id.camera_layout)
        waitFor("the preview surface in the camera layout") { layout.childCount > 0 && layout.getChildAt(0) is MTSurfaceView }
    }

    /**
     * Job 24: without the camera grant the screen shows its explanation over the system request; the
     * answer hides it. A permission already asked in an earlier visit leads to the app's settings page.
     */
    @Test
    fun cameraScreenExplainsAndAsksForTheCameraPermission() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        app.initSdk2()
        giveCamera(app, grant = false)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val overlay = activity.findViewById<View>(R.id.camera_permission_ui_fragment)
        assertEquals(View.VISIBLE, overlay.visibility)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(1000, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        activity.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(View.GONE, overlay.visibility)

        IdPhotoPermissionPrefs.storagePermission = true
        while (shadowOf(activity).nextStartedActivity != null) { }
        activity.findViewById<View>(R.id.btn_gallery).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    /** Job 25: the top bar's dump button writes the running camera's state to the quick dump folder. */
    @Test
    fun dumpButtonWritesTheCameraDump() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        app.initSdk2()
        giveCamera(app)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val layout = activity.findViewById<ViewGroup>(R.id.camera_layout)
        waitFor("the preview surface in the camera layout") { layout.childCount > 0 && layout.getChildAt(0) is MTSurfaceView }
        activity.findViewById<View>(R.id.btn_dump).performClick()
        val camera = MediaDumpControl.getInstance().readDump(app, MediaDumpControl.TYPE_GENERAL, "Camera")
        assertNotNull(camera)
        assertTrue(camera!!.has("CurrentTextureSize"))
    }

    @Test
    fun pageCommandOpenCameraStartsTheCameraScreen() {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        // initSdk2 runs the app's initializer, which registers the "dalvovia" command factory
        app.initSdk2()
        val params = LaunchWebParams.Builder("https://example.org/shop", "").build()
        val activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("param", params)
        ).setup().get()
        val webView = activity.findViewById<ScrollerWebView>(com.renvozo.mtcpweb.R.id.webview)!!.webView
        shadowOf(webView as WebView).webViewClient.shouldOverrideUrlLoading(webView, "dalvovia://openCamera?title=ID&mode=1")
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(started)
        assertEquals(CameraActivity::class.java.name, started.intent.component!!.className)
        assertEquals(9527, started.requestCode)
        assertEquals("ID", started.intent.getStringExtra("title"))
    }
}
