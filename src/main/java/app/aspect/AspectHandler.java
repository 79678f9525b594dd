package app.aspect;

import android.util.Log;

import http.encrypt.EncryptInterceptor;
import proxy.invoke.Invocation;

import java.util.Iterator;

import l.a0;
import l.x;

public class AspectHandler {
    public static Object interceptCall(Invocation invocation) {
        a0.a builder = (a0.a) invocation.getThat();
        Iterator<x> iterator = builder.P().iterator();
        // drop any interceptor of this type already present before adding a fresh one
        while (iterator.hasNext()) {
            x interceptor = iterator.next();
            if (interceptor instanceof EncryptInterceptor)
                iterator.remove();
        }
        Log.e("Aspect", "Aspect");
        builder.a(new EncryptInterceptor());
        try {
            return invocation.proceed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
