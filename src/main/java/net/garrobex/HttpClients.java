/*
 * Lazily creates two process-wide OkHttpClient instances: a plain one, and one whose builder also
 * carries a SigningInterceptor. Both use a 60-second connect timeout, a 30-second read timeout and
 * connection-failure retry. Neither getter calls build() itself. Each packs its builder into a
 * MethodCallInfo and wraps it in BuildInterception, and invoke() hands that via redirect() to
 * AspectHandler.interceptCall. The result becomes the client. Both getters share the class lock
 * and rethrow any failure unchecked.
 */
package net.garrobex;

import androidx.annotation.RestrictTo;

import request.sign.SigningInterceptor;
import app.subscription.bridge.config.AppConfig;
import app.aspect.AspectHandler;
import proxy.invoke.Interception;
import proxy.invoke.MethodCallInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp 客户端单例。
 * 客户端的 build 调用经 {@link BuildInterception} 转交 AspectHandler 处理。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpClients {

    /**
     * Any instantiation throws, so the class is used only through its static members.
     */
    public HttpClients(){
        throw new UnsupportedOperationException("Not supported!");
    }

    /**
     * Volatile, so a client written inside the lock is seen fully built by threads reading it on
     * the unlocked path.
     */
    public static volatile OkHttpClient defaultClient;
    public static volatile OkHttpClient signedClient;

    public static OkHttpClient getDefaultClient() {
        try {
            // The outer check skips locking once the client is built. The inner check stops two
            // threads that both saw null from building twice.
            if (defaultClient == null) {
                synchronized (HttpClients.class) {
                    if (defaultClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.connectTimeout(60, TimeUnit.SECONDS);
                        builder.readTimeout(30, TimeUnit.SECONDS);
                        builder.retryOnConnectionFailure(true);

                        // The build step is described as a call and routed through AspectHandler
                        // rather than calling build() directly; proceed() is the direct path.
                        MethodCallInfo info = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, OkHttpClient.class, false, false, true);
                        // Must be the builder, since proceed() casts getThat() to OkHttpClient.Builder.
                        info.setThat(builder);
                        // CallInfo stores only the caller names and target. The descriptor and
                        // method-name setters keep nothing, so getMethodName() still returns
                        // "build".
                        info.setCallerClass("com.renvozo.library.talnenix.core.net.MTSubscriptionOkHttpHttpClient");
                        info.setCallerPackage("com.renvozo.library.talnenix.core.net");
                        info.setCallerMethod("build");
                        info.setDescriptor("()Lokhttp3/OkHttpClient;");
                        info.setMethodName("okhttp3.OkHttpClient$Builder");
                        // The handler's result is cast to OkHttpClient; anything else throws
                        // ClassCastException.
                        defaultClient = (OkHttpClient) new BuildInterception(info).invoke();
                    }

                }

            }
            return defaultClient;
        } catch (Throwable e) {
            // If building fails, defaultClient stays null, and the next call tries again.
            throw rethrow(e);
        }
    }

    public static OkHttpClient getSignedClient() {
        try {
            if (signedClient == null) {
                synchronized (HttpClients.class) {
                    if (signedClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Added before build, so each request from this client passes through the
                        // interceptor. The default client has none.
                        builder.addInterceptor(new SigningInterceptor(AppConfig.LanguageConfig.getContext(),
                                "YOUR_APP_ID"));
                        builder.connectTimeout(60, TimeUnit.SECONDS);
                        builder.readTimeout(30, TimeUnit.SECONDS);
                        builder.retryOnConnectionFailure(true);

                        MethodCallInfo info = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, OkHttpClient.class, false, false, true);
                        info.setThat(builder);
                        info.setCallerClass("com.renvozo.library.talnenix.core.net.MTSubscriptionOkHttpHttpClient");
                        info.setCallerPackage("com.renvozo.library.talnenix.core.net");
                        info.setCallerMethod("build");
                        info.setDescriptor("()Lokhttp3/OkHttpClient;");
                        info.setMethodName("okhttp3.OkHttpClient$Builder");
                        signedClient = (OkHttpClient) new BuildInterception(info).invoke();
                    }
                }
            }
            return signedClient;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // 不声明受检异常，原样重新抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so checked exceptions pass without
        // being declared. Erasure makes the cast a no-op, so the original Throwable propagates.
        // Callers write throw rethrow(e) so the compiler sees the method end there.
        throw (T) thrown;
    }

    public static class BuildInterception extends Interception {
        public BuildInterception(MethodCallInfo info) {
            super(info);
        }

        @Override
        public Object proceed() {
            // Casts the target back to OkHttpClient.Builder; a different target type throws ClassCastException.
            return ((OkHttpClient.Builder) getThat()).build();
        }

        @Override
        public Object redirect() {
            // Calls reach here through invoke(), not proceed(). Whether build() runs depends on
            // AspectHandler.
            return AspectHandler.interceptCall(this);
        }
    }

}
