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
import app.dump.AiEngineInfo
import app.dump.MediaDumpControl
import app.prefs.IdPhotoPermissionPrefs
import org.robolectric.shadows.ShadowEnvironment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.LocalServer
import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import app.camera.core.CameraInputSource
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceView
import android.graphics.PixelFormat
import app.startup.InitState
import app.startup.GlEngineHolder
import media.egl.queue.EngineQueueImpl
import app.camera.image.ImageController
import java.lang.ref.WeakReference
import app.camera.core.CameraPreviewRenderBinder
import app.camera.core.CameraSession
import app.camera.dispatch.CameraImpl
import app.camera.dispatch.CameraTakePictureTest
import app.camera.base.impl.BaseCameraImpl
import app.data.DataResultHolder
import java.io.File
import com.renvozo.camera.R
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.ViewGroup
import com.renvozo.library.media.camera.component.preview.MTSurfaceView
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import android.hardware.Sensor
import android.hardware.SensorManager
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import app.camera.CameraPresenter
import app.camera.PresenterLocator
import app.camera.hub.CameraHubProcessor
import app.effect.EffectProcessor
import app.beauty.config.DefaultBeautyConfig
import com.google.android.material.tabs.TabLayout
import org.robolectric.shadows.ShadowAlertDialog
import com.renvozo.mtee.query.MTEEDataRequire
import app.ar.callback.EffectParamsCallback
import app.runtime.task.Task
import com.renvozo.mtee.params.MTEEEffectParams
import java.util.concurrent.atomic.AtomicBoolean

/** A page opens the camera screen. */
@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {

    private val screens = ArrayList<CameraActivity>()

    /**
     * The screens' cameras are stopped and released (as the host's stop and destroy do), so the
     * next test's screen can open the device's camera.
     */
    @After
    fun closeScreens() {
        screens.forEach { cameraOf(it).run { onStop(); onDestroy() } }
        // The close runs on each camera's own thread, which the host stops at the test's end; the
        // next test's screen would wait out its open timeout while a dropped close keeps the camera.
        waitFor("the camera released") { CameraTakePictureTest.cameraReleased() }
        ShadowCamera.clearCameraInfo()
        // The app's GL engine is one per process (GlEngineHolder) and would outlive the test: the
        // next test starts with none, as a new process does (a shot's review can keep the engine or,
        // in the host's Bitmap shadow, end its render thread, and a later screen then never previews).
        val shared = GlEngineHolder::class.java.getDeclaredField("engine").apply { isAccessible = true }
        (shared.get(null) as EngineQueueImpl?)?.engines?.forEach { it.quitThread() }
        shared.set(null, null)
    }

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

    /** The screen's camera, as its hub's camera input source built it. */
    private fun cameraOf(activity: CameraActivity): CameraImpl {
        val hub = activity.presenter!!.getCameraHub() as CameraSession
        return (hub.cameraSession.sourceAdapter.activeSource as CameraInputSource).getCameraInfo as CameraImpl
    }

    /** The camera screen (started by [intent], if given) with its preview surface up, the CAMERA grant given. */
    private fun openCameraScreen(app: DALVOVIAApplication, intent: Intent? = null): CameraActivity {
        app.initSdk2()
        giveCamera(app)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        screens.add(activity)
        val layout = activity.findViewById<ViewGroup>(R.id.camera_layout)
        waitFor("the preview surface in the camera layout") { layout.childCount > 0 && layout.getChildAt(0) is MTSurfaceView }
        return activity
    }

    /** The lens: one plain frame drawn into the texture the camera previews to, its frame event raised. */
    private fun lens(camera: CameraImpl) {
        val texture = camera.surfaceTexture ?: return
        if (!camera.isPreviewActive) return
        texture.setDefaultBufferSize(640, 480)
        val surface = Surface(texture)
        try {
            val canvas = surface.lockCanvas(null)
            canvas.drawColor(Color.DKGRAY)
            surface.unlockCanvasAndPost(canvas)
        } catch (ignored: RuntimeException) {
            // A texture released meanwhile takes no frame.
        } finally {
            surface.release()
        }
        val post = SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
        post.isAccessible = true
        post.invoke(null, WeakReference(texture))
    }

    /** The window system's part: the preview surface view's surface is created and sized. */
    private fun createPreviewWindow(activity: CameraActivity) {
        val view = activity.findViewById<ViewGroup>(R.id.camera_layout).getChildAt(0) as SurfaceView
        val holder = shadowOf(view).fakeSurfaceHolder
        WindowPostingEgl.windowWidth = 720
        WindowPostingEgl.windowHeight = 960
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 960)
    }

    /**
     * The camera screen opens with the camera preview in its camera layout, the camera
     * previews into the input renderer's texture, and the lens's first frame reaches the camera
     * presenter, which plays the face tips once.
     */
    @Test
    fun cameraScreenShowsThePreview() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        InitState.instance.engineReady = false
        val activity = openCameraScreen(app)
        val camera = cameraOf(activity)
        waitFor("the camera previewing into its texture") { camera.isPreviewActive && camera.surfaceTexture != null }
        assertEquals(camera.surfaceTexture, (camera.pluginManager.observerList.filterIsInstance<CameraPreviewRenderBinder>().single()).surfaceTexture)
        createPreviewWindow(activity)
        val tips = activity.findViewById<View>(R.id.iv_tips)
        waitFor("the tips of the first frame") { lens(camera); InitState.instance.engineReady && tips.visibility == View.GONE }
    }

    /**
     * The camera screen is left (paused, stopped and destroyed) while it previews, without a
     * crash; the camera closes.
     */
    @Test
    fun cameraScreenIsLeftWhilePreviewing() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        app.initSdk2()
        giveCamera(app)
        val screen = Robolectric.buildActivity(CameraActivity::class.java).setup()
        val camera = cameraOf(screen.get())
        waitFor("the camera previewing into its texture") { camera.isPreviewActive && camera.surfaceTexture != null }
        screen.pause().stop()
        waitFor("the camera closed") { !camera.isCameraOpened }
        screen.destroy()
    }

    /**
     * The top bar's flash button turns the previewing lens's flash on; in the default fast
     * shot mode (a preview frame is the shot) "on" is the torch.
     */
    @Test
    fun flashButtonTurnsTheFlashOn() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        // The lens's flash modes, as Robolectric's Camera1 keeps them for the lens from its first open.
        val lens = Camera.open(0)
        shadowOf(lens.parameters).setSupportedFlashModes("off", "on", "torch")
        lens.release()
        val activity = openCameraScreen(app)
        val camera = cameraOf(activity)
        waitFor("the camera previewing into its texture") { camera.isPreviewActive && camera.surfaceTexture != null }
        val device = (camera.cameraApi.device as BaseCameraImpl).camera
        assertEquals("off", device.parameters.flashMode)
        activity.findViewById<View>(R.id.btn_flash).performClick()
        waitFor("the torch on") { device.parameters.flashMode == "torch" }
    }

    /** The review screen is shown with a picture in it. */
    private fun reviewShows(activity: CameraActivity): Boolean {
        val review = activity.supportFragmentManager.fragments.filterIsInstance<ImageProcessFragment>().firstOrNull() ?: return false
        return !review.isHidden && review.view?.findViewById<ImageView>(R.id.iv_result)?.drawable != null
    }

    /**
     * The previewing screen with the phone held on its side: an accelerometer reading that the
     * screen's orientation listener turns into device orientation 270. The engine then turns a shot
     * by 0 degrees (held upright it turns it by 270, and the host's Bitmap keeps no pixels for a
     * turned bitmap, so no shot taken upright could be shown here).
     */
    private fun openCameraScreenOnItsSide(app: DALVOVIAApplication): CameraActivity {
        InitState.instance.engineReady = false
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val activity = openCameraScreen(app)
        val camera = cameraOf(activity)
        waitFor("the camera previewing into its texture") { camera.isPreviewActive && camera.surfaceTexture != null }
        createPreviewWindow(activity)
        val tips = activity.findViewById<View>(R.id.iv_tips)
        waitFor("the tips of the first frame") { lens(camera); InitState.instance.engineReady && tips.visibility == View.GONE }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(9.8f, 0f, 0f)).build())
        return activity
    }

    /** The shutter tapped (the shutter takes no tap within half a second of the last one). */
    private fun shoot(activity: CameraActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        activity.findViewById<View>(R.id.btn_camera).performClick()
    }

    /**
     * The shutter, tapped while the preview runs, takes a shot and hands it to the review
     * screen's image hub, which takes the engine over from the camera hub to process it; the shot
     * shows on the review screen.
     */
    @Test
    fun shutterShowsTheShotOnTheReviewScreen() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreenOnItsSide(app)
        val camera = cameraOf(activity)
        val cameraHub = activity.presenter!!.getCameraHub() as CameraSession
        val hubs = cameraHub.config.hubList.pendingAdds
        shoot(activity)
        waitFor("the review screen's hub processing the shot") { lens(camera); hubs.any { it is ImageController && it.isActive } && !cameraHub.isActive }
        waitFor("the shot on the review screen") { reviewShows(activity) }
    }

    /**
     * Retake. On the review screen the cancel button drops the shot and leaves the review
     * for the camera, whose hub takes the engine back and whose camera previews again.
     */
    @Test
    fun retakeLeavesTheReviewForTheCamera() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreenOnItsSide(app)
        val camera = cameraOf(activity)
        val cameraHub = activity.presenter!!.getCameraHub() as CameraSession
        shoot(activity)
        waitFor("the shot on the review screen") { lens(camera); reviewShows(activity) }
        activity.findViewById<View>(R.id.iv_result_cancel).performClick()
        val review = activity.supportFragmentManager.fragments.filterIsInstance<ImageProcessFragment>().single()
        waitFor("the camera back") { review.isHidden && cameraHub.isActive && camera.isPreviewActive }
        assertEquals(null, review.presenter.getInputBitmap())
    }

    /** The gallery pick of an image, answered with a small PNG file. */
    private fun pickFromGallery(app: DALVOVIAApplication, activity: CameraActivity) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val file = File(app.cacheDir, "pick.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        while (shadowOf(activity).nextStartedActivityForResult != null) { }
        activity.findViewById<View>(R.id.btn_gallery).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** An image picked from the gallery is shown on the review screen instead of a shot. */
    @Test
    fun galleryImageShowsOnTheReviewScreen() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreen(app)
        pickFromGallery(app, activity)
        waitFor("the gallery image on the review screen") { reviewShows(activity) }
    }

    /** Confirming the reviewed image hands it (base64, from the gallery) back as the screen's result. */
    @Test
    fun confirmHandsTheImageBack() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        DataResultHolder.clearResult()
        val activity = openCameraScreen(app)
        pickFromGallery(app, activity)
        waitFor("the gallery image on the review screen") { reviewShows(activity) }
        activity.findViewById<View>(R.id.iv_result_ok).performClick()
        waitFor("the result handed back") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = DataResultHolder.getResult()!!
        assertEquals(1, result.status)
        assertEquals(1, result.from)
        assertTrue(result.data!!.isNotEmpty())
    }

    /**
     * Without the camera grant the screen shows its explanation over the system request; the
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

    /** The top bar's dump button writes the running camera's state to the quick dump folder. */
    @Test
    fun dumpButtonWritesTheCameraDump() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val activity = openCameraScreen(app)
        val camera = cameraOf(activity)
        waitFor("the camera previewing into its texture") { camera.isPreviewActive && camera.surfaceTexture != null }
        activity.findViewById<View>(R.id.btn_dump).performClick()
        val dump = MediaDumpControl.getInstance().readDump(app, MediaDumpControl.TYPE_GENERAL, "Camera")
        assertNotNull(dump)
        assertTrue(dump!!.has("CurrentTextureSize"))
    }

    /** An AI engine dump whose text is no JSON is logged and skipped; the caller goes on. */
    @Test
    fun anAiEngineDumpThatIsNotJsonIsSkippedWithoutThrowing() {
        val app = RuntimeEnvironment.getApplication()
        MediaDumpControl.getInstance().dump(app, MediaDumpControl.TYPE_GENERAL, AiEngineInfo("engine", ""))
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
        // the screen that the page started opens its preview
        val camera = cameraOf(openCameraScreen(app, started.intent))
        waitFor("the camera previewing into its texture") { camera.isPreviewActive && camera.surfaceTexture != null }
    }

    /**
     * The bottom bar's switch button turns the previewing screen to the other lens. The
     * screen opens on the front lens; after the tap the back lens is open and previews.
     */
    @Test
    fun switchButtonTurnsThePreviewToTheOtherLens() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val front = Camera.CameraInfo()
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT
        ShadowCamera.addCameraInfo(1, front)
        val activity = openCameraScreenOnItsSide(app)
        val camera = cameraOf(activity)
        assertTrue(camera.isFrontCameraOpened)
        activity.findViewById<View>(R.id.btn_camera_switch).performClick()
        waitFor("the back lens previewing") { lens(camera); ShadowCamera.getLastOpenedCameraId() == 0 && !camera.isFrontCameraOpened && camera.isPreviewActive }
    }

    /**
     * The bottom bar's mode tabs. The HD tab loads the retouch preset into the screen's
     * effects (a filter and its strengths); the built-in tab turns every strength to 0 (the one the
     * effects force to 1 aside).
     */
    @Test
    fun modeTabsSwitchTheRetouchOnAndOff() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreenOnItsSide(app)
        val cameraPresenter = PresenterLocator.getCameraPresenter(activity.presenter!!)
        val processor = CameraPresenter::class.java.getDeclaredField("mCameraHubProcessor").apply { isAccessible = true }.get(cameraPresenter)
        val effects = CameraHubProcessor::class.java.getDeclaredField("cameraFragment").apply { isAccessible = true }.get(processor) as EffectProcessor
        val tabs = activity.findViewById<TabLayout>(R.id.rg_mode)
        settle(effects)
        tabs.getTabAt(1)!!.view.performClick()
        tabs.getTabAt(0)!!.view.performClick()
        settle(effects)
        waitFor("the retouch preset") { effects.stringParams.containsKey(2) && effects.filterMap[1193]?.value == DefaultBeautyConfig().getFaceShapeLevel() }
        tabs.getTabAt(1)!!.view.performClick()
        settle(effects)
        waitFor("every strength at 0") { effects.filterMap.all { it.key == 1197 || it.value.value == 0f } }
    }

    /**
     * The retouch preset goes through the resource GL thread (the camera's open loads it too), the
     * built-in zeroing straight to the effect engine's thread: both queues run out before a check.
     */
    private fun settle(effects: EffectProcessor) {
        val resource = AtomicBoolean()
        val effect = AtomicBoolean()
        GlEngineHolder.runOnResourceGlThread(object : Task("test-settle") { override fun execute() = resource.set(true) })
        waitFor("the resource GL thread's queue") { resource.get() }
        effects.processor!!.editParams(object : EffectParamsCallback { override fun onEffectParams(params: MTEEEffectParams?) = effect.set(true) })
        waitFor("the effect engine's queue") { effect.get() }
    }

    /**
     * The review screen's image hub runs the AI engine's face detection on the shot; for a
     * shot without a face the review shows the no-face dialog, whose button leaves the review
     * for the camera.
     */
    @Test
    fun reviewOfAShotWithoutAFaceShowsTheNoFaceDialog() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreenOnItsSide(app)
        val camera = cameraOf(activity)
        shoot(activity)
        waitFor("the no-face dialog") { lens(camera); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        val review = activity.supportFragmentManager.fragments.filterIsInstance<ImageProcessFragment>().single()
        waitFor("the camera back") { !dialog.isShowing && review.isHidden }
    }

    /**
     * The timer: with the top bar's 3 s timer chosen, the shutter starts a countdown on the
     * screen instead of shooting, and the shot is taken (and shown for review) when it ends.
     */
    @Test
    fun timerCountsDownBeforeTheShot() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreenOnItsSide(app)
        val camera = cameraOf(activity)
        // The host runs a view animation's frames ahead of the clock; paused, they keep to it, as
        // the countdown's one-second ticks do.
        ShadowChoreographer.setPaused(true)
        activity.findViewById<View>(R.id.btn_delay_camera).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.rb_three).performClick()
        shoot(activity)
        ShadowLooper.idleMainLooper()
        val timing = activity.findViewById<View>(R.id.iv_timing)
        assertEquals(View.VISIBLE, timing.visibility)
        waitFor("the shot on the review screen") { lens(camera); reviewShows(activity) }
        assertEquals(View.GONE, timing.visibility)
    }

    /**
     * The dump on the review screen: with a shot in review, the review's own dump button writes the
     * camera's state to the quick dump folder.
     */
    @Test
    fun reviewDumpButtonWritesTheCameraDump() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // an earlier test's dump folder is not this one's
        MediaDumpControl.quickDumpPath = null
        // The review offers its dump button only when the start reported initialized (a debug
        // build); the flag is the process's, so it is set for this screen's making only.
        app.initSdk2()
        InitState.instance.initialized = true
        val activity = openCameraScreenOnItsSide(app)
        InitState.instance.initialized = false
        val camera = cameraOf(activity)
        shoot(activity)
        waitFor("the shot on the review screen") { lens(camera); reviewShows(activity) }
        val review = activity.supportFragmentManager.fragments.filterIsInstance<ImageProcessFragment>().single()
        review.requireView().findViewById<View>(R.id.btn_dump).performClick()
        val dump = MediaDumpControl.getInstance().readDump(app, MediaDumpControl.TYPE_GENERAL, "Camera")
        assertNotNull(dump)
        assertTrue(dump!!.has("CurrentTextureSize"))
    }

    /**
     * The face tips: the preview hub's AI engine looks for a face in the lens's frames; for
     * frames without one the previewing screen shows the no-face tip.
     */
    @Test
    fun previewWithoutAFaceShowsTheNoFaceTip() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val activity = openCameraScreenOnItsSide(app)
        val camera = cameraOf(activity)
        val tip = activity.findViewById<TextView>(R.id.tv_tips)
        waitFor("the no-face tip") { lens(camera); tip.visibility == View.VISIBLE && tip.text == app.getString(R.string.mtz_text_no_face) }
    }

    /** The host's reader images hold no pixels: one RGBA plane of the reader's size. */
    @org.robolectric.annotation.Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
    class PlanesImage : org.robolectric.shadows.ShadowImageReader.ShadowSurfaceImage() {
        @org.robolectric.annotation.Implementation
        protected fun getPlanes(): Array<android.media.Image.Plane> {
            val w = getWidth()
            val buffer = java.nio.ByteBuffer.allocateDirect(w * getHeight() * 4)
            return arrayOf(object : android.media.Image.Plane() {
                override fun getRowStride() = w * 4
                override fun getPixelStride() = 4
                override fun getBuffer() = buffer
            })
        }
    }

    /** The host's effect engine (no library) loads no effect that asks for eyelid data. */
    @org.robolectric.annotation.Implements(MTEEDataRequire::class)
    class NoEyelidAsked {
        companion object {
            @JvmStatic
            @org.robolectric.annotation.Implementation
            fun native_load(nativeInstance: Long, out: MTEEDataRequire) {
                out.requireEyelidRealtimeModelType = -1
            }
        }
    }
}
