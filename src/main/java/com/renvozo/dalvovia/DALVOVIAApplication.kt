package com.renvozo.dalvovia

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.View
import android.view.WindowManager
import app.settings.AgreementState
import app.sign.config.UrlConfig
import com.renvozo.dalvovia.utilities.DataStoreUtil
import com.renvozo.dalvovia.utilities.lru.DiskLruCacheUtil
import com.renvozo.library.application.BaseApplication
import g.p.g.d.d.upload.PuffUploader
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The app's Application: named in the manifest, it holds the install's uuid and, once the user has
 * accepted the privacy terms, starts each part's SDK ([initSdk2]).
 */
class DALVOVIAApplication : BaseApplication() {

    private var sdkStarted = false

    override fun onCreate() {
        super.onCreate()
        uuid = loadUuid(this)
        registerActivityLifecycleCallbacks(CouponLifeCycle())
        // The stored settings: the server environment chosen on the debug screen, and whether the
        // user accepted the privacy terms on an earlier start (SplashActivity calls initSdk2 only on
        // the first consent).
        val prefs = runBlocking { DataStoreUtil.readPreferences(this@DALVOVIAApplication).first() }
        UrlConfig.setStoredEnvironment(prefs.env)
        if (prefs.privacy) initSdk2()
    }

    /** Starts the SDKs that may run only after the privacy consent (called by SplashActivity). */
    fun initSdk2() {
        if (sdkStarted) return
        sdkStarted = true
        // the session has the user's consent: the splash may show its ad (SplashActivity.toAdOrMain)
        AgreementState.getInstance().isAgreed = true
        http.encrypt.init(this)
        analytics.core.Teemo.builder(this).setAllPrivacy().start()
        // DataFinder (cases, crash reports): its context, store and case handler, marked ready off the main thread
        app.datafinder.DataFinderContext.application = this
        app.datafinder.DataFinderContext.manager = analytics.location.prefs.PreferenceStore(this as android.content.Context)
        app.datafinder.DataFinder.cloudHandler = app.datafinder.CaseUploadCallback()
        Thread({ app.datafinder.DataFinderContext.INSTANCE.markInitialized() }, "MTDFinder-Init").start()
        // crash, ANR, launch and memory monitoring (reports through DataFinder and the APM client)
        launch.AppLaunch.newBuilder(this).start()
        ab.testing.ABTesting.builder(this).setEnvType(com.renvozo.library.abtesting.ABTestingConstants.ENV_P_TYPE.NORMAL).build()
        DiskLruCacheUtil.initDiskLruCache(this)
        pay.api.PayLauncher.newConfig(this).setDebugEnabled(isDebug).apply()
        com.renvozo.pushkit.sdk.MeituPush.init(this, isDebug)
        com.renvozo.pushkit.sdk.MeituPush.turnOnPush(this)
        PuffUploader.initPuff()
        app.webbridge.WebConfig.init(this, uuid)
        app.image.util.ToastUtils.initToast(this) // the web container's toasts (showtip, illegal URL)
        com.renvozo.webview.core.CommonWebView.initEnvironment(this)
        // the web container's video tools and H5 file upload (uploadFile2) through the upload client
        com.renvozo.webview.video.extend.DefaultVideoScriptListener(this, isDebug).let {
            app.webview.callback.WebViewRegistry.mediaHandler = it
            app.webview.callback.WebViewRegistry.fileUploadHandler = it
        }
        // the account SDK: login screens' style, platforms, agreement, environment and its event listeners
        com.renvozo.dalvovia.init.account.AccountHelper.initMeltaZa(this)
        // the web container's lifecycle and share handlers, its device id and channel, and the app's page commands
        app.helper.MtcpHelper.init(this, app.system.AppUtil.getChannel(this))
        app.helper.MtcpHelper.registerClients()
        app.finance.FinanceSdk.init(this)
        // the camera SDK and the H5 camera command (dalvovia://openCamera)
        app.startup.AppInitializer.initialize(this, isDebug)
        device.level.MappingLevelStrategy.start(this)
        // the subscription SDK with the app's VIP window config (its app id, entrance by config key), which also
        // registers the window's H5 commands. The options' flag and number are what the SDK's redeem-prefix refresh
        // reads (the number goes out as its app id): without them no prefix rule is ever fetched and a copied
        // coupon code never matches (CouponLifeCycle)
        com.renvozo.library.mtsubxml.TalneNixXml.init(this, com.renvozo.library.talnenix.TalneNixAppOptions.Channel.DEFAULT,
            com.renvozo.library.talnenix.TalneNixAppOptions.Builder().setApiEnvironment(com.renvozo.library.talnenix.TalneNixAppOptions.ApiEnvironment.ONLINE)
                .setDebugModeAndExpireTime(true, com.sdk.app.subscribe.SubscribeConfig.getAppKey().toLong()).build(),
            com.renvozo.library.mtsubxml.TalneNixWindowConfig(appId = com.sdk.app.subscribe.SubscribeConfig.getAppKey().toLong(),
                entranceBizCode = com.sdk.app.subscribe.SubscribeConfig.getConfigKey()))
    }

    val isDebug: Boolean
        get() = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    companion object {
        private const val PREFS = "dalvovia_app"
        private const val KEY_UUID = "uuid"

        @JvmStatic
        var uuid: String = ""
            private set

        /** The floating debug button that SplashActivity adds to the window, kept while the app runs. */
        private var floatView: View? = null
        private var floatLayoutParams: WindowManager.LayoutParams? = null

        fun attachFloatView(view: View) {
            floatView = view
        }

        fun setFloatLayoutParams(params: WindowManager.LayoutParams) {
            floatLayoutParams = params
        }

        /** The install's id: made once and kept in the app's preferences. */
        private fun loadUuid(context: Context): String {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return prefs.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_UUID, it).apply()
            }
        }
    }
}
