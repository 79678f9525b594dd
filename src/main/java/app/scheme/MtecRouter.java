package app.scheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.schemetransfer.SchemeEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Router of the "mtec" links. A link {@code mtec://<key>/<action>?<query>} goes to the handler
 * registered under {@code <key>} ("mtui" for web pages, "mtf" for finance). Deep links from
 * outside come in through SchemeTransferActivity, links from the app's screens through route().
 */
public final class MtecRouter {

    private static final MtecRouter INSTANCE = new MtecRouter();

    private final Map<String, SchemeInterceptor> handlers = new ConcurrentHashMap<>();
    private volatile app.lib.scheme.intercept.SchemeInterceptor interceptor;

    public static MtecRouter getInstance() {
        return INSTANCE;
    }

    public void registerScheme(String key, SchemeInterceptor handler) {
        if (!TextUtils.isEmpty(key) && handler != null) {
            handlers.put(key, handler);
        }
    }

    public SchemeInterceptor findHandler(String key) {
        return key == null ? null : handlers.get(key);
    }

    /**
     * The interceptor that sees each incoming deep link before the handlers; none by default.
     */
    public app.lib.scheme.intercept.SchemeInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(app.lib.scheme.intercept.SchemeInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * @return true when a registered handler took the link
     */
    public boolean route(Context context, Uri uri) {
        SchemeInterceptor handler = uri == null ? null : findHandler(uri.getHost());
        if (handler == null) {
            return false;
        }
        handler.intercept(!(context instanceof Activity), context, new SchemeEntity(uri));
        return true;
    }
}
