/*
 * Intercepts an invocation whose target is an OkHttpClient.Builder, leaves that builder with
 * exactly one EncryptInterceptor in its interceptor list, then runs the intercepted call.
 */
package app.aspect;

import android.util.Log;

import http.encrypt.EncryptInterceptor;
import proxy.invoke.Invocation;

import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class AspectHandler {
    public static Object interceptCall(Invocation invocation) {
        // The cast assumes the target is a builder; any other target throws ClassCastException
        // before the call proceeds.
        OkHttpClient.Builder builder = (OkHttpClient.Builder) invocation.getThat();
        Iterator<Interceptor> iterator = builder.interceptors().iterator();
        // drop any interceptor of this type already present before adding a fresh one
        while (iterator.hasNext()) {
            Interceptor interceptor = iterator.next();
            if (interceptor instanceof EncryptInterceptor)
                iterator.remove();
        }
        Log.e("Aspect", "Aspect");
        builder.addInterceptor(new EncryptInterceptor());
        try {
            // Errors from the call are printed and swallowed, so the caller gets null instead.
            return invocation.proceed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
