package com.renvozo.mtcpweb

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * Stand-in for the native request signer behind NativeSign (libhttpelf, which the host cannot
 * load): it opens a handle, takes what it is handed and gives back no signature headers. Every run
 * applies it (src/test/resources/robolectric.properties, with NativeSign's package instrumented):
 * the object is made without the library load.
 */
@Implements(className = "com.renvozo.library.httpsign.algorithm.NativeSign", isInAndroidSdk = false)
class NativeSignStandIn {
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            val sign = Class.forName("com.renvozo.library.httpsign.algorithm.NativeSign")
            ReflectionHelpers.setStaticField(sign, "INSTANCE", ReflectionHelpers.callConstructor(sign))
        }
    }

    @Implementation
    fun send(requestId: Long, mode: Int, data: Any?): Any = when (mode) {
        106 -> longArrayOf(1L)
        154 -> emptyArray<String>()
        else -> Unit
    }
}
