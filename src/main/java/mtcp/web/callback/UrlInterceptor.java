package mtcp.web.callback;

import android.content.Context;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * url拦截处理的接口
 */
public interface UrlInterceptor {
    /**
     * 是否拦截url
     *
     * @param context webview所在的context
     * @param webView webview
     * @param uri     要处理的uri
     * @return 拦截返回true, 否则false。
     */
    boolean shouldIntercept(Context context, CommonWebView webView, Uri uri);
}
