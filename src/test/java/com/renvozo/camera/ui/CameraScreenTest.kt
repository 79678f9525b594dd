package com.renvozo.camera.ui

import android.content.Intent
import android.webkit.WebView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.mtcpweb.WebViewActivity
import com.renvozo.mtcpweb.view.ScrollerWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.LocalServer

/** Job 18: a page opens the camera screen. */
@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {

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
