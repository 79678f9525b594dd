package net.garrobex;

import androidx.annotation.RestrictTo;

import net.interceptor.RequestInterceptor;
import app.config.AppConfig;
import app.aspect.AspectHandler;
import proxy.invoke.Interception;
import proxy.invoke.MethodCallInfo;

import java.util.concurrent.TimeUnit;

import l.a0;

/**
 * OkHttp 客户端单例。
 * 客户端的 build 调用经 {@link BuildInterception} 转交 AspectHandler 处理。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpClients {

    /**
     * No instances; all access is through the static getters.
     */
    public HttpClients(){
        throw new UnsupportedOperationException("Not supported!");
    }

    /**
     * Built lazily on first request and then reused for the life of the class.
     */
    public static a0 defaultClient;
    public static a0 signedClient;

    public static a0 getDefaultClient() {
        try {
            // Checked without the lock and again inside it, so only the first caller builds the
            // client.
            if (defaultClient == null) {
                synchronized (HttpClients.class) {
                    if (defaultClient == null) {
                        a0.a builder = new a0.a();
                        builder.e(60, TimeUnit.SECONDS);
                        builder.R(30, TimeUnit.SECONDS);
                        builder.S(true);

                        // The build step is described as a call and routed through AspectHandler
                        // rather than calling c() directly; proceed() is the direct path.
                        MethodCallInfo info = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, a0.class, false, false, true);
                        // Must be the builder, since proceed() casts getThat() to a0.a.
                        info.setThat(builder);
                        info.setCallerClass("com.renvozo.library.talnenix.core.net.MTSubscriptionOkHttpHttpClient");
                        info.setCallerPackage("com.renvozo.library.talnenix.core.net");
                        info.setCallerMethod("build");
                        // setDescriptor and setMethodName are empty in CallInfo, so these two
                        // values are not kept.
                        info.setDescriptor("()Lokhttp3/OkHttpClient;");
                        info.setMethodName("okhttp3.OkHttpClient$Builder");
                        // The handler's result is cast to a0; anything else throws
                        // ClassCastException.
                        defaultClient = (a0) new BuildInterception(info).invoke();
                    }

                }

            }
            return defaultClient;
        } catch (Throwable e) {
            // The field is left null on failure, so the next call tries again.
            throw rethrow(e);
        }
    }

    public static a0 getSignedClient() {
        try {
            if (signedClient == null) {
                synchronized (HttpClients.class) {
                    if (signedClient == null) {
                        a0.a builder = new a0.a();
                        // The RequestInterceptor is what distinguishes this client; the remaining
                        // settings match the default client.
                        builder.a(new RequestInterceptor(AppConfig.LanguageConfig.getContext(),
                                "YOUR_APP_ID"));
                        builder.e(60, TimeUnit.SECONDS);
                        builder.R(30, TimeUnit.SECONDS);
                        builder.S(true);

                        MethodCallInfo info = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, a0.class, false, false, true);
                        info.setThat(builder);
                        info.setCallerClass("com.renvozo.library.talnenix.core.net.MTSubscriptionOkHttpHttpClient");
                        info.setCallerPackage("com.renvozo.library.talnenix.core.net");
                        info.setCallerMethod("build");
                        info.setDescriptor("()Lokhttp3/OkHttpClient;");
                        info.setMethodName("okhttp3.OkHttpClient$Builder");
                        signedClient = (a0) new BuildInterception(info).invoke();
                    }
                }
            }
            return signedClient;
        } catch (Throwable e) {
            // Passed through unchanged; the field stays null, so a later call retries.
            throw rethrow(e);
        }
    }

    // 不声明受检异常，原样重新抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original Throwable is thrown as is. The RuntimeException return type
        // only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    public static class BuildInterception extends Interception {
        public BuildInterception(MethodCallInfo info) {
            super(info);
        }

        @Override
        public Object proceed() {
            // Casts the target back to a0.a; a different target type throws ClassCastException.
            return ((a0.a) getThat()).c();
        }

        @Override
        public Object redirect() {
            // The result of AspectHandler becomes the client returned by the getters above.
            return AspectHandler.handle(this);
        }
    }

}
