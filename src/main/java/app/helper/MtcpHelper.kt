package app.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.system.log.AppLogger
import app.webjump.CommandFactory
import app.webjump.GoHomeCommandFactory
import com.renvozo.mtcpweb.share.ShareParams
import com.renvozo.dalvovia.utilities.ShareUtil
import analytics.core.i_2

/**
 * Registers the web module's lifecycle and share handlers and the command factories.
 */
object MtcpHelper {
    /**
     * appKey may be null and is forwarded as is. Each init call builds new callback and share
     * handler instances.
     */
    fun init(context: Context, appKey: String?) {
        g.p.k.c.f(context, "")
        g.p.k.c.m(i_2.d())

        g.p.k.c.l(appKey)
        g.p.k.k.b.d().a(WebActivityLifecycleCallback())
        g.p.k.k.b.d().l(ShareHandler())
    }

    fun registerClients() {
        // Both factories go under the same "dalvovia" string, GoHomeCommandFactory first.
        g.p.k.d.c("dalvovia", GoHomeCommandFactory())
        g.p.k.d.c("dalvovia", CommandFactory())
    }

    /**
     * Every override only logs its event, except onActivityResult.
     */
    class WebActivityLifecycleCallback : g.p.k.k.d.g_2 {
        override fun b(activity: Activity?, savedInstanceState: Bundle?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onCreate <<<")
        }

        override fun g(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onStart <<<")
        }

        override fun d(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onResume <<<")
        }

        override fun f(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onPause <<<")
        }

        override fun e(activity: Activity?, intent: Intent?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityNewIntent <<<")
        }

        override fun a(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onStop <<<")
        }

        override fun c(activity: Activity?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onDestroy <<<")
        }

        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // Forwards the result before logging, through the same call AccountLoginListener.c
            // uses for login results.
            g.p.f.b.a.f(requestCode, resultCode, data)
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityResult <<<")
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivitySaveInstanceState <<<")
        }
    }

    /**
     * Sharing goes through ShareUtil with a listener that carries params, so the outcome can be
     * reported against params?.b.
     */
    class ShareHandler : g.p.k.k.d.d {
        override fun a(context: Context?, params: ShareParams?) {
            AppLogger.log("MTCPHelper", ">>> onShare <<<")
            ShareUtil.share(context, params, ShareResultListener(params))
        }

        override fun b(context: Context?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityDestory <<<")
        }

        override fun d(
            context: Context?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // Activity results must reach ShareUtil or the share flow gets no result.
            ShareUtil.handleActivityResult(requestCode, resultCode, data)
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityResult <<<")
        }

        override fun c(context: Context?, intent: Intent?) {
            AppLogger.log("MTCPHelper", ">>> addWebActivityLifecycleCallback onActivityNewIntent <<<")
        }

        /**
         * params may be null; then null is reported as the second argument.
         */
        class ShareResultListener(private val params: ShareParams?) : g.p.f.b.c.b() {
            override fun a(sdk: g.p.f.b.c.a?, type: Int) {
                // The base handling runs before the cancel is reported as a failure.
                super.a(sdk, type)
                g.p.k.k.b.n(false, params?.b)
                AppLogger.log("MTCPHelper", "share status cancel")
                sdk?.p()
            }

            override fun b(
                sdk: g.p.f.b.c.a?, type: Int, result: g.p.f.b.d.b?, vararg objects: Any?
            ) {
                // A null result reports nothing and skips sdk?.p().
                if (result == null) {
                    return
                }
                AppLogger.log(
                    "MTCPHelper",
                    "share status " + result.b() + " message=" + result.c()
                )
                when {
                    // -1001 only logs "start": nothing is reported and sdk?.p() is not called,
                    // unlike the other branches.
                    result.b() == -1001 -> {
                        AppLogger.log("MTCPHelper", "share status start")
                    }
                    // 0 is the only success code; every code other than 0 and -1001 is reported as
                    // a failure.
                    result.b() == 0 -> {
                        g.p.k.k.b.n(true, params?.b)
                        AppLogger.log("MTCPHelper", "share status success")
                        sdk?.p()
                    }
                    else -> {
                        g.p.k.k.b.n(false, params?.b)
                        AppLogger.log("MTCPHelper", "share status failure")
                        sdk?.p()
                    }
                }
            }
        }
    }
}
