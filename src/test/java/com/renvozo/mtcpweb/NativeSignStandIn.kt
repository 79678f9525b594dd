package com.renvozo.mtcpweb

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the native request signer behind NativeSign (libhttpelf, which the host cannot
 * load): it opens a handle, takes what it is handed and gives back no signature headers. Tests
 * that send signed requests use it with NativeSign's and ReLinker's packages instrumented, so the
 * library load is a no-op.
 */
@Implements(className = "com.renvozo.library.httpsign.algorithm.NativeSign", isInAndroidSdk = false)
class NativeSignStandIn {
    @Implementation
    fun send(requestId: Long, mode: Int, data: Any?): Any = when (mode) {
        106 -> longArrayOf(1L)
        154 -> emptyArray<String>()
        else -> Unit
    }
}
