package com.renvozo.dalvovia

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.View
import android.view.WindowManager
import com.renvozo.library.application.BaseApplication
import java.util.UUID

/**
 * The app's Application: named in the manifest, it holds the install's uuid and, once the user has
 * accepted the privacy terms, starts each part's SDK ([initSdk2]).
 */
class DALVOVIAApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        uuid = loadUuid(this)
    }

    /** Starts the SDKs that may run only after the privacy consent (called by SplashActivity). */
    fun initSdk2() {
        if (sdkStarted) return
        sdkStarted = true
        http.encrypt.init(this)
    }

    val isDebug: Boolean
        get() = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    companion object {
        private const val PREFS = "dalvovia_app"
        private const val KEY_UUID = "uuid"

        @JvmStatic
        var uuid: String = ""
            private set

        private var sdkStarted = false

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
