/*
 * On first use, loads the httpelf native library, through the context-aware loader when a context
 * is set, and exposes native send.
 */
package com.renvozo.library.httpsign.algorithm

import app.nativelib.NativeLibLoader
import request.sign.AppContextHolder

internal object NativeSign {

    init {
        AppContextHolder.context?.run {
            NativeLibLoader.loadLibrary(this, "httpelf")
        } ?: run {
            System.loadLibrary("httpelf")
        }
    }

    external fun send(requestId: Long, mode: Int, data: Any?): Any

}
