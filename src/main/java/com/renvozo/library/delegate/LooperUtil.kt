/*
 * Wraps a LooperObserver in a dynamic proxy of the platform's hidden Looper$Observer interface and
 * passes it to the hidden static Looper.setObserver by reflection; a null observer is passed on as
 * null, which clears it.
 */
package com.renvozo.library.delegate

import android.os.Looper
import android.os.Message
import app.log.Logger2
import java.lang.reflect.Proxy

/**
 * Installs a [LooperObserver] as the process-wide looper observer through the hidden
 * Looper.setObserver (API 29+); null removes it.
 */
object LooperUtil {

    @JvmStatic
    fun setObserver(observer: LooperObserver?): Boolean {
        return try {
            val observerClass = Class.forName("android.os.Looper\$Observer")
            val proxy = observer?.let {
                // The proxy forwards the three dispatch callbacks by method name and answers
                // hashCode, equals and toString from the wrapped observer by identity; any other
                // method returns null.
                Proxy.newProxyInstance(observerClass.classLoader, arrayOf(observerClass)) { _, method, args ->
                    when (method.name) {
                        "messageDispatchStarting" -> it.messageDispatchStarting()
                        "messageDispatched" -> it.messageDispatched(args[0], args[1] as Message?)
                        "dispatchingThrewException" ->
                            it.dispatchingThrewException(args[0], args[1] as Message?, args[2] as Exception)
                        "hashCode" -> System.identityHashCode(it)
                        "equals" -> args[0] === it
                        "toString" -> it.toString()
                        else -> null
                    }
                }
            }
            val method = Looper::class.java.getDeclaredMethod("setObserver", observerClass)
            method.isAccessible = true
            method.invoke(null, proxy)
            true
        } catch (t: Throwable) {
            // Any failure, from the class lookup to the call itself, is logged here and reported
            // as false.
            Logger2.warn("LooperUtil", "setObserver failed: $t")
            false
        }
    }
}
