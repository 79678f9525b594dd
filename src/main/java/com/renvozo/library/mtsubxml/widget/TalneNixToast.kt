package com.renvozo.library.mtsubxml.widget

import android.widget.Toast
import app.subscription.bridge.config.AppConfig

/** A short toast on the subscription SDK's application context (nothing before init). */
object TalneNixToast {

    @JvmStatic
    fun show(message: String) {
        val context = AppConfig.getApplicationContext() ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
