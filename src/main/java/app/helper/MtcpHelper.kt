/*
 * Connects the web container to the app. init configures WebConfig with the analytics gid and the
 * app key, installs the page event hook, registers the lifecycle and share callbacks on
 * ShareManager, and registers the mini-program script handler; registerClients separately
 * registers the command factories on CommandRouter. A page's share request flows from ShareHandler
 * through ShareUtil to a ShareResultListener, which posts success or failure back through
 * ShareManager for the page's platform. Activity results are forwarded to PlatformActionManager or
 * ShareUtil so that platform SDKs receive their callbacks.
 */
package app.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.system.log.AppLogger
import app.webjump.CommandFactory
import app.webview.callback.MiniProgramHandler
import app.webview.js.ScriptRegistry
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTCommandMiniProgramScript
import app.webjump.GoHomeCommandFactory
import com.renvozo.mtcpweb.share.ShareParams
import com.renvozo.dalvovia.utilities.ShareUtil
import analytics.core.Teemo
import app.base.sns.framework.PlatformActionManager
import app.base.sns.framework.platform.IListener
import app.share.ShareManager
import app.webbridge.CommandRouter
import app.webbridge.WebConfig
import app.webbridge.WebHook
import analytics.model.activity.EventRecord
import android.webkit.WebSettings
import mtcp.web.callback.ActivityLifecycleCallback
import mtcp.web.callback.ShareCallback
import share.sdk.sns.framework.platform.SharePlatform
import share.sdk.sns.framework.result.RenderController

object MtcpHelper {
    fun init(context: Context, appKey: String?) {
        WebConfig.init(context, "")
        // The gid is read once here, so WebConfig keeps the value Teemo returns at init time.
        WebConfig.setDeviceId(Teemo.getGid())

        WebConfig.setAppKey(appKey)
        WebConfig.provider = WebEventHook()
        ShareManager.getInstance().addListener(WebActivityLifecycleCallback())
        ShareManager.getInstance().setLoginHandler(ShareHandler())
        // the pages' mini-program command (mtcommand://miniprogram) and the handler that opens the mini program
        ScriptRegistry.scriptHandler = MiniProgramOpener()
        // This is the handler class from app.webview.miniprogram, which is a different class from
        // the app.webview.callback.MiniProgramHandler that MiniProgramOpener extends.
        ScriptRegistry.register(app.webview.miniprogram.MiniProgramHandler())
    }

    /** Opens the WeChat mini program that a page names (its original id, path and release type). */
    class MiniProgramOpener : MiniProgramHandler() {
        override fun openMiniProgram(activity: Activity?, webView: CommonWebView?, model: MTCommandMiniProgramScript.Model?) {
            // When no WeChat platform is obtained, nothing is launched and the page is not told.
            val platform = PlatformActionManager.getPlatform(activity, PlatformWeixin::class.java) ?: return
            platform.doAction(PlatformWeixin.LaunchMiniProgramRequest().apply {
                userName = model?.username
                path = model?.path
                // A null type keeps the request's default miniProgramType, but a null username or
                // path is passed through as null.
                miniProgramType = model?.type ?: miniProgramType
            })
        }
    }

    fun registerClients() {
        // Both factories go under the same "dalvovia" string, GoHomeCommandFactory first.
        CommandRouter.registerCommand("dalvovia", GoHomeCommandFactory())
        CommandRouter.registerCommand("dalvovia", CommandFactory())
    }

    /**
     * Every callback here only logs except onActivityResult, which is the route by which platform
     * SDKs started from a web activity receive their results.
     */
    class WebActivityLifecycleCallback : ActivityLifecycleCallback {
        override fun onActivityCreate(activity: Activity?, savedInstanceState: Bundle?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onCreate <<<")
        }

        override fun onActivityStart(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onStart <<<")
        }

        override fun onActivityResume(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onResume <<<")
        }

        override fun onActivityPause(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onPause <<<")
        }

        override fun onActivityNewIntent(activity: Activity?, intent: Intent?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityNewIntent <<<")
        }

        override fun onActivityStop(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onStop <<<")
        }

        override fun onActivityDestroy(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onDestroy <<<")
        }

        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // The result is forwarded before logging, so the SDK's callback fires even if logging
            // fails.
            PlatformActionManager.onActivityResult(requestCode, resultCode, data)
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityResult <<<")
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivitySaveInstanceState <<<")
        }
    }

    /**
     * The container's hooks into the app: page events (the "track" command) go to Teemo, their
     * type as the event's flow id; answers 0 once handed over, -1 for an event without a name.
     */
    class WebEventHook : WebHook {
        /**
         * Debug mode follows WebConfig.isDebuggable.
         */
        override fun isDebugMode(): Boolean = WebConfig.isDebuggable()

        override fun configureSettings(settings: WebSettings?) {
            // the container's own settings (SDKWebView) are all the app needs
        }

        /**
         * Example: event "click", category 1, data {id=5, x=null} becomes trackEventShort(1, 0,
         * "click", (id,"5"), (x,null)). Values go through toString with null kept as null, and a
         * null map sends no params.
         */
        override fun reportEvent(event: String?, category: Int, data: MutableMap<String, Any?>?): Int {
            if (event.isNullOrEmpty()) return -1
            val params = data.orEmpty().map { EventRecord.EventParam(it.key, it.value?.toString()) }
            Teemo.trackEventShort(category, 0, event, *params.toTypedArray())
            return 0
        }
    }

    /**
     * Sharing goes through ShareUtil with a listener that carries params, so the outcome can be
     * reported against params?.platform.
     */
    class ShareHandler : ShareCallback {
        override fun onShare(context: Context?, params: ShareParams?) {
            AppLogger.log("MTCPHelper", ">>> onShare <<<")
            // A fresh listener per share captures this request's params, so its result is posted
            // for params?.platform.
            ShareUtil.share(context, params, ShareResultListener(params))
        }

        override fun onCancel(context: Context?) {
            // A cancel reported here only logs and posts nothing to ShareManager.
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityDestory <<<")
        }

        override fun onActivityResult(
            context: Context?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // The result goes to ShareUtil so that shares completed in another activity can report
            // back.
            ShareUtil.handleActivityResult(requestCode, resultCode, data)
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityResult <<<")
        }

        override fun onNewIntent(context: Context?, intent: Intent?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityNewIntent <<<")
        }

        /**
         * One listener is created per onShare call, and it holds that call's params for the whole
         * share.
         */
        class ShareResultListener(private val params: ShareParams?) : IListener() {
            override fun onCancel(sdk: SharePlatform?, type: Int) {
                // A cancel posts false, just as a failure does, and then releases the sdk.
                super.onCancel(sdk, type)
                ShareManager.postShareResult(false, params?.platform)
                AppLogger.log("MTCPHelper", "share status cancel")
                sdk?.release()
            }

            override fun onStatus(
                sdk: SharePlatform?, type: Int, result: RenderController?, vararg objects: Any?
            ) {
                // A null result reports nothing and skips sdk?.release().
                if (result == null) {
                    return
                }
                AppLogger.log(
                    "MTCPHelper",
                    "share status " + result.resultCode() + " message=" + result.message
                )
                // Only resultCode 0 posts true. A code of 5, for instance, falls to the else
                // branch, which posts false and releases the sdk.
                when {
                    // -1001 only logs "start": nothing is reported and sdk?.release() is not called,
                    // unlike the other branches.
                    result.resultCode() == -1001 -> {
                        AppLogger.log("MTCPHelper", "share status start")
                    }
                    result.resultCode() == 0 -> {
                        ShareManager.postShareResult(true, params?.platform)
                        AppLogger.log("MTCPHelper", "share status success")
                        sdk?.release()
                    }
                    else -> {
                        ShareManager.postShareResult(false, params?.platform)
                        AppLogger.log("MTCPHelper", "share status failure")
                        sdk?.release()
                    }
                }
            }
        }
    }
}
