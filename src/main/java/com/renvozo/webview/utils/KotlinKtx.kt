/*
 * Runs the given Runnable on the IO dispatcher in GlobalScope, so the caller returns without
 * waiting.
 */
@file:JvmName("KotlinKtx")

package com.renvozo.webview.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun executeRunnable(runnable: Runnable) {
    GlobalScope.launch(Dispatchers.IO) {
        runnable.run()
    }
}
