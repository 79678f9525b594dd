package app.talnenix.ui.util

import android.content.Context
import com.renvozo.library.talnenix.TalneNix
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The pay SDK's loading callback for the subscription windows: the windows register their own
 * loading callback while an order runs and unregister it when it ends; the SDK's show/dismiss goes
 * to each registered one.
 */
object AppLifecycleRegistry {

    private val callbacks = CopyOnWriteArrayList<TalneNix.LoadingCallback>()

    @JvmStatic
    val loadingCallback: TalneNix.LoadingCallback = object : TalneNix.LoadingCallback {
        override fun onShow(context: Context?) {
            callbacks.forEach { it.onShow(context) }
        }

        override fun onDismiss(context: Context?) {
            callbacks.forEach { it.onDismiss(context) }
        }
    }

    @JvmStatic
    fun register(callback: TalneNix.LoadingCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    @JvmStatic
    fun unregister(callback: TalneNix.LoadingCallback) {
        callbacks.remove(callback)
    }
}
