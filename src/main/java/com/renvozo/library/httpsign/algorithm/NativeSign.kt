package com.renvozo.library.httpsign.algorithm

import app.base.library.context.AppContextHolder
import app.nativeload.linker.LibraryLoader

internal object NativeSign {

    /**
     * Uses the app-context loader when a context is available, otherwise falls back to
     * System.loadLibrary.
     */
    init {
        AppContextHolder.context?.run {
            LibraryLoader.loadLibrary(this, "httpelf")
        } ?: run {
            System.loadLibrary("httpelf")
        }
    }

    external fun send(requestId: Long, mode: Int, data: Any): Any

}
