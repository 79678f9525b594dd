/*
 * Wraps a CameraHub for a camera screen. The Builder collects callbacks, layout values, a context
 * and custom graph nodes, and the constructor copies them in. prepare runs initCameraHub, which
 * builds the hub with the render config listener, the listeners from createNodeConfig and the
 * custom nodes, then finds the Controller component and starts an EffectProcessor with it. Most
 * other methods forward to the hub and skip the work while it is null, so they only take effect
 * after prepare. The aspect ratio and lifecycle state are kept here and pushed to the hub or
 * EffectProcessor when they change, and a lazily fetched Vibrator gives haptic feedback.
 */
package app.camera.hub

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import app.camera.core.CameraHub
import camera.params.AspectRatioOption
import camera.params.CameraConfig
import camera.params.PictureSize
import camera.params.PreviewParams
import camera.params.PreviewSize
import app.camera.preview.CameraListeners
import app.effect.EffectProcessor
import app.face.MaterialChangedObserver
import app.system.log.AppLogger as RenderController
import app.render.mtee.Controller
import app.startup.GlEngineHolder
import com.renvozo.camera.R
import com.renvozo.camera.base.ICameraInterface
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.media.camera.common.AspectRatioGroup
import effect.initializer.Initializer
import graph.nodes.InputNode
import graph.nodes.ProcessNode
import app.camera.config.CameraOptions
import app.camera.config.HubOptions
import app.camera.config.CameraRenderConfig
import app.camera.config.TechnicalOptions
import media.camera.listener.CameraActionListener
import app.camera.encode.VideoRecorder.AbstractRecordCallback
import render.engine.frame.RenderContract
import render.engine.frame.RenderContract.ResultCallback

/**
 * Camera processing core: CameraHub lifecycle, lifecycle state dispatch,
 * resource cleanup, and system interactions (vibration,
 * foreground/permission callbacks).
 */
class CameraHubProcessor(builder: Builder) : ICameraInterface {
	// Callback and dependencies
	private var capturedListener: ResultCallback? = null

	/**
	 * createNodeConfig passes this to the hub as its status listener.
	 */
	private var previewHandler: CameraActionListener? = null

	/**
	 * createNodeConfig passes this to the hub as its frame data listener.
	 */
	private var nodeFilter: AbstractRecordCallback? = null

	// CameraHub
	private var cameraHub: CameraHub? = null
	/**
	 * The Controller component found inside the built hub. It stays null if the hub has no such
	 * component, and is then passed to EffectProcessor.start as null.
	 */
	private var beautyModule: Controller? = null
	/**
	 * Created in initCameraHub; until then, lifecycle state dispatches do nothing.
	 */
	private var cameraFragment: EffectProcessor? = null
	/**
	 * While this is true, handleHiddenChanged and resumePreview leave the hub untouched.
	 */
	private var paused: Boolean = false

	// State
	private var lifecycleState: Int = 0

	// UI and customization
	private var vibrator: Vibrator? = null

	// Configuration (from Builder)
	private val customNodes: MutableList<InputNode> = ArrayList<InputNode>()
	private val customCameraNodes: MutableList<ProcessNode> = ArrayList<ProcessNode>()
	/**
	 * Starts at 4:3 and is updated by switchAspectRatio, but configAspectRatio forces it back to
	 * 4:3 whenever the hub calls it.
	 */
	private var aspectRatio: AspectRatioOption = AspectRatioGroup.ratio4To3
	/**
	 * Read from resources when the object is constructed, and later passed with mode to setLayout.
	 */
	private var focusWidth = BaseApplication.getApplication().getResources()
		.getDimensionPixelOffset(R.dimen.mtz_focusWidth)
	private var cameraType = 0
	private var context: Context? = null
	/**
	 * Passed unchanged to the CameraHubBuilder constructor together with cameraType.
	 */
	private var container: Any? = null
	private var mode = 0

	// Logging
	private val tag = "CameraHubProcessor"

	/**
	 * The node lists are copied into this instance's own lists, so nodes added to the Builder
	 * after build() do not reach this processor.
	 */
	init {
		this.capturedListener = builder.capturedListener
		this.previewHandler = builder.previewHandler
		this.cameraType = builder.cameraType
		this.mode = builder.mode
		this.context = builder.context
		this.container = builder.container

		this.customNodes.addAll(builder.customNodes)
		this.nodeFilter = builder.nodeFilter
		this.customCameraNodes.addAll(builder.customCameraNodes)
	}

	/** Takes a screenshot of the current preview. */
	override fun capture() {
		RenderController.debug(this.tag, "截屏")
		val hub = this.cameraHub
		// With a hub, this requests a render config with caching, mirroring and flipping turned
		// on; with no hub yet, the request is dropped.
		if (hub != null) {
			val configBuilder = RenderContract.RenderConfig.RenderConfigBuilder()
			configBuilder.setCacheEnabled(true)
			configBuilder.setMirror(true)
			configBuilder.setFlip(true)

			hub.setPreviewPolicy(configBuilder.build(), true)
		}
	}

	/** Dispatch lifecycle state to EffectProcessor. */
	fun dispatchLifecycleState() {
		val state = this.lifecycleState
		// State 1 loads the system camera path and state 0 loads the fake original mode. Any other
		// value does nothing, and nothing happens before initCameraHub creates the
		// EffectProcessor.
		if (state == 1) {
			val processor = this.cameraFragment
			processor?.loadSystemCamera()
		} else if (state == 0) {
			val processor = this.cameraFragment
			processor?.loadFakeOriginalMode()
		}
	}

	/** Dump camera hub state (for debugging). */
	fun dumpCameraHub() {
		val hub = this.cameraHub
		if (hub != null) {
			hub.dump()
		}
	}

	/**
	 * Returns the surface config's currentFlashMode, or null when the hub or its surface config is
	 * missing.
	 */
	val cameraName: String?
		get() {
			val hub = this.cameraHub
			if (hub != null) {
				val surface = hub.surfaceConfig
				if (surface != null) {
					return surface.currentFlashMode
				}
			}
			return null
		}

	/** Get the underlying CameraHub instance for external configuration. */
	override fun getCameraHub(): CameraHub? {
		RenderController.debug(this.tag, "getCameraHub")
		return this.cameraHub
	}

	override fun getCurrentRatio(): AspectRatioOption {
		RenderController.debug(this.tag, "getCurrentRatio:" + this.aspectRatio)
		return this.aspectRatio
	}

	/** Initialize and configure CameraHub with all dependencies. */
	fun initCameraHub(savedInstanceState: Bundle?) {
		// Sets start mode 0 with the front camera at 4:3, flash off, focus and metering on,
		// synchronous init, and low latency off.
		var paramsConfig = HubOptions()
		paramsConfig.setStartMode(0)
		var options = CameraOptions()
		options.setFrontFacing(true)
		options.setAspectRatio(AspectRatioGroup.ratio4To3)
		options.setFlashMode("off")
		options.setFocusEnabled(true)
		options.setMeteringEnabled(true)
		paramsConfig.setCameraOptions(options)
		paramsConfig.setAsyncInit(false)
		paramsConfig.setLowLatency(false)
		val technicalOptions = TechnicalOptions()
		val modelConfig = Initializer.create()
		modelConfig.setModelPath("selfie/anatta")
		modelConfig.setDeviceType(0)
		modelConfig.setModelLevel(3)
		RenderController.debug(this.tag, ">>> 配置匀肤模型和设备类型 <<<")
		val hubBuilder = CameraHub.CameraHubBuilder(this.container, this.cameraType)
		// configListener is a property set during construction, so it already exists by the time
		// prepare runs this method.
		hubBuilder.setRenderConfig(this.configListener)
		hubBuilder.setRenderer(GlEngineHolder.getEngine())
		hubBuilder.setTechnicalOptions(technicalOptions)
		hubBuilder.setCameraParams(paramsConfig)
		hubBuilder.setImplHelper(this.createNodeConfig())
		hubBuilder.setLayout(this.mode, this.focusWidth)
		hubBuilder.setModelConfig(modelConfig)

		// Components are added in this order: input nodes first, then process nodes, then a
		// MaterialChangedObserver.
		for (it in customNodes) {
			RenderController.debug(this.tag, "mCustomNodes:" + it)
			hubBuilder.addComponent(it)
		}
		for (it in customCameraNodes) {
			RenderController.debug(this.tag, "mCustomCameraNodes:" + it)
			hubBuilder.addComponent(it)
		}
		hubBuilder.addComponent(MaterialChangedObserver())
		this.cameraHub = hubBuilder.build(savedInstanceState)
		// Switches the preview resolution state on right after build; setNodeEnabled(true) makes
		// the same call.
		val hub = this.cameraHub
		if (hub != null) {
			val resolution = hub.previewResolution
			if (resolution != null) {
				resolution.onStateChanged(true)
			}
		}
		val builtHub = this.cameraHub
		this.beautyModule = builtHub?.findComponent(Controller::class.java)
		// The context must have been set on the Builder and not cleared by release, otherwise the
		// !! throws NullPointerException. beautyModule may still be null at this point.
		this.cameraFragment = EffectProcessor(this.context!!)
		this.cameraFragment!!.start(this.beautyModule)
	}

	/** Create camera listeners configuration. */
	fun createNodeConfig(): CameraListeners {
		// Bundles the three Builder callbacks; initCameraHub calls this and passes the result to
		// setImplHelper.
		val listeners = CameraListeners()

		listeners.setCapturedListener(this.capturedListener)
		listeners.setStatusListener(this.previewHandler)
		listeners.setFrameDataListener(this.nodeFilter)
		return listeners
	}

	val isFrontFacing: Boolean
		get() {
			var front = false
			val hub = this.cameraHub
			if (hub != null) {
				val surface = hub.surfaceConfig
				if (surface != null) {
					val facing = surface.getFacing()
					// True only for the exact facing string FRONT_FACING; false when there is no
					// hub or no surface config.
					front = "FRONT_FACING" == facing
				}
			}
			return front
		}

	/** Prepare camera hub and initialize all components. */
	fun prepare(savedInstanceState: Bundle?) {
		RenderController.debug(this.tag, "MTCamera prepare")
		this.initCameraHub(savedInstanceState)
	}

	fun release() {
		// Stops any ongoing vibration and drops the context. A vibrator that was already fetched
		// stays cached, but if none was fetched, vibrate can no longer obtain one.
		val currentVibrator = this.vibrator
		currentVibrator?.cancel()
		this.context = null
	}

	fun handleHiddenChanged(hidden: Boolean) {
		RenderController.debug(this.tag, "onHiddenChanged: " + hidden)

		// Passes hidden unchanged to setForeground; skipped while paused or before the hub exists.
		if (!this.paused) {
			val hub = this.cameraHub
			if (hub != null) {
				hub.setForeground(hidden)
			}
		}
	}

	fun handlePermissionResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Logs only the first permission and the first result; getOrNull keeps empty arrays from
		// throwing.
		RenderController.debug(
			this.tag,
			"onRequestPermissionsResult: requestCode=" + requestCode + ";permissions=" + permissions.getOrNull(0) + ";grantResults=" + grantResults.getOrNull(0)
		)
		val hub = this.cameraHub
		hub?.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	/** Trigger a short vibration as haptic feedback. */
	fun vibrate() {
		// The Vibrator is fetched from the context on first use and then cached; with no context,
		// no vibration happens.
		if (this.vibrator == null) {
			val ctx = this.context
			if (ctx != null) {
				this.vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
			}
		}
		// 8.0以上需要设置震动效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			RenderController.debug(this.tag, "触发震动效果：")
			if (this.vibrator != null) {
				// A 10 ms one-shot vibration at default amplitude (-1).
				this.vibrator!!.vibrate(VibrationEffect.createOneShot(10, -1))
			}
		} else {
			if (this.vibrator != null) {
				// Before Android O, this is a plain 10 ms vibration.
				this.vibrator!!.vibrate(10)
			}
			RenderController.debug(this.tag, "触发震动效果")
		}
	}

	/**
	 * Dispatches immediately. A state set before initCameraHub is stored, but it has no effect
	 * then, and initCameraHub does not dispatch it again.
	 */
	fun setLifecycleState(state: Int) {
		this.lifecycleState = state
		this.dispatchLifecycleState()
	}

	/**
	 * Turns the preview resolution state on or off; has no effect without a hub or a resolution.
	 */
	fun setNodeEnabled(enabled: Boolean) {
		val hub = this.cameraHub
		if (hub != null) {
			val resolution = hub.previewResolution
			if (resolution != null) {
				resolution.onStateChanged(enabled)
			}
		}
	}

	fun setZoom(scale: Float) {
		// Only scales below 1.0 reach the hub, and 1.0 and above are ignored. For example,
		// configPreviewSize passes 0.53333336, which gets through.
		if (scale < 1.0f) {
			val hub = this.cameraHub
			if (hub != null) {
				hub.setZoom(scale)
			}
		}
	}

	/** Resume camera preview after being paused. */
	override fun resumePreview() {
		RenderController.debug(this.tag, "resumePreview")
		if (!this.paused) {
			val hub = this.cameraHub
			// If the hub exists and is not active, isReady() is called on it; an active hub is
			// left alone.
			if (hub != null && !hub.isActive()) {
				hub.isReady()
			}
		}
	}

	/**
	 * Set camera flash mode.
	 * When the mode is "on", switches to torch mode unless isBackFacing is true.
	 */
	override fun setFlashMode(mode: String?, isBackFacing: Boolean): Boolean {
		var result = false
		val hub = this.cameraHub
		if (hub != null) {
			// On the front camera (isBackFacing false) with mode "on", this sends "torch" to
			// setCameraId. Every other combination, including a null mode, passes mode straight
			// through, and with no hub the result is false.
			if (!isBackFacing && "on" == mode) {
				RenderController.debug(this.tag, "闪光灯模式：" + mode + " result :" + hub.setCameraId("torch"))
				result = hub.setCameraId("torch")
			} else {
				RenderController.debug(this.tag, "闪光灯模式：" + mode + " result :" + hub.setCameraId(mode))
				result = hub.setCameraId(mode)
			}
		} else {
			RenderController.debug(this.tag, "闪光灯模式：" + mode + " result : false")
			result = false
		}


		return result
	}

	/** Switch camera aspect ratio. */
	override fun switchAspectRatio(ratio: AspectRatioOption?) {
		RenderController.debug(this.tag, "切换比例")

		// A null ratio is ignored. A ratio stored here may later be reset to 4:3 by
		// configAspectRatio.
		if (ratio != null) {
			this.aspectRatio = ratio
			val hub = this.cameraHub
			hub?.setCameraParam(ratio)
		}
	}

	/** Switch between front and back cameras with vibration feedback. */
	override fun switchCamera() {
		RenderController.debug(this.tag, "切换摄像头")
		val hub = this.cameraHub
		if (hub != null) {
			// After switching, this sends "off" to setCameraId, the same call setFlashMode uses
			// for mode strings, and then gives vibration feedback.
			hub.switchCamera()
			hub.setCameraId("off")
			this.vibrate()

		}
	}

	/** Take a photo through the system camera path. */
	override fun takeJpegPicture() {
		RenderController.debug(this.tag, "系统拍照")
		val hub = this.cameraHub
		// Calls setFlags(true, false) on the hub; the vibration happens even when there is no hub.
		hub?.setFlags(true, false)
		this.vibrate()
	}

	// 回调监听器接口
	/** Configuration listener for camera parameters and render settings. */
	private val configListener = object : CameraRenderConfig {
		// 配置摄像头
		override fun configPictureSize(camera: CameraConfig): PictureSize? {
			RenderController.debug(tag, ">>> configPictureSize <<<")
			return null
		}

		// 配置预览比例与分辨率
		override fun configAspectRatio(ratio: AspectRatioOption): PreviewParams {
			// 修改AspectRatio
			aspectRatio = ratio
			// Only 4:3 is supported; any other ratio falls back to it
			if (aspectRatio != AspectRatioGroup.ratio4To3) {
				aspectRatio = AspectRatioGroup.ratio4To3
			}
			// Because of the reset above, getCurrentRatio reports 4:3 after this runs, whatever
			// switchAspectRatio stored. The preview align is set to 0.
			val params = PreviewParams(aspectRatio)
			params.previewAlign = 0
			return params
		}

		override fun configPreviewSize(
			camera: CameraConfig,
			ratio: PictureSize?
		): PreviewSize? {
			// Every preview size configuration applies a zoom of 0.53333336, which passes the
			// below-1.0 check in setZoom; returning null supplies no preview size.
			setZoom(0.53333336f)
			RenderController.debug(tag, ">>> configPreviewSize <<<")
			return null
		}
	}

	/**
	 * Collects settings for CameraHubProcessor. The properties have private setters, so they
	 * change only through the methods below.
	 */
	class Builder {
		// Callbacks and handlers
		var capturedListener: ResultCallback? = null
			private set
		var previewHandler: CameraActionListener? = null
			private set
		var nodeFilter: AbstractRecordCallback? = null
			private set

		// Camera & Layout
		var cameraType: Int = 0
			private set
		var mode: Int = 0
			private set

		// Context & UI
		var context: Context? = null
			private set
		var container: Any? = null
			private set

		val customNodes: MutableList<InputNode> = ArrayList<InputNode>()
		val customCameraNodes: MutableList<ProcessNode> = ArrayList<ProcessNode>()

		/** Set camera type. */
		fun setCameraType(candidates: Int): Builder {
			this.cameraType = candidates
			return this
		}

		/** Accepts a legacy camera type; the value is ignored. */
		fun setLegacyCameraType(candidates: Int): Builder {
			return this
		}

		/** Set capture result callback for photo capture. */
		fun setCapturedListener(listener: ResultCallback?): Builder {
			this.capturedListener = listener
			return this
		}

		/** Set container object. */
		fun setContainer(container: Any): Builder {
			this.container = container
			return this
		}

		/** Set Android context. */
		fun setContext(context: Context?): Builder {
			this.context = context
			return this
		}

		/** Set layout mode. */
		fun setMode(mode: Int): Builder {
			this.mode = mode
			return this
		}

		/** Set camera action listener. */
		fun setPreviewHandler(handler: CameraActionListener?): Builder {
			this.previewHandler = handler
			return this
		}

		/**
		 * Unlike the other setters, this returns Unit, so it cannot be chained.
		 */
		fun setMCapturedListener(listener: ResultCallback?) {
			this.capturedListener = listener
		}

		/** Build CameraHubProcessor with current Builder configuration. */
		fun build(): CameraHubProcessor {
			return CameraHubProcessor(this)
		}

		/** Add custom camera node. */
		fun addCustomCameraNode(node: ProcessNode): Builder {
			// contains compares nodes with equals, so a node that is already listed is skipped and
			// reaches the hub only once.
			if (!this.customCameraNodes.contains(node)) {
				this.customCameraNodes.add(node)
			}
			return this
		}

		/** Add custom input node. */
		fun addCustomNode(node: InputNode): Builder {
			// Duplicate input nodes are skipped the same way, and only new nodes are logged.
			if (!this.customNodes.contains(node)) {
				RenderController.debug("CameraFragment", "node:" + node)
				this.customNodes.add(node)
			}
			return this
		}
	}
}
