/*
 * URL helpers for the web layer: scheme tests, query stripping, percent repair, and host and
 * root-domain extraction. It also has an asynchronous check that loads a URL in a throwaway
 * WebView and reports whether every redirect stays on http or https. That check uses the single
 * static redirectChecking flag: whichever WebView event comes first clears it and reports, and
 * later events see it cleared and stay silent.
 */
package app.image.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.webbridge.WebConfig;

import com.renvozo.mtcpweb.preload.callback.RedirectOnlyContainHttpUrlCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUrlUtils {

    public static boolean redirectChecking;

    public static boolean isRedirectChecking() {
        return redirectChecking;
    }

    public static boolean setRedirectChecking(boolean redirectChecking) {
        return WebUrlUtils.redirectChecking = redirectChecking;
    }

    /**
     * Only http and https URLs are loaded; any other input reports false at once. Creating a
     * WebView requires the main thread, so this must be called there. For a loaded URL, the first
     * event decides the result: a non-web navigation gives false, page finish gives true, and a
     * setup error gives false.
     */
    public static void checkRedirectOnlyContainHttp(@NonNull String url, @NonNull RedirectOnlyContainHttpUrlCallback cb) {
        WebLog.debugWithTag("WebURLUtils", "checkRedirectOnlyContainHttp() called with: url = [" + url + "], callback = [" + cb + "]");
        redirectChecking = true;
        if (isH5Url2(url)) {
            try {
                WebView webView = new WebView(WebConfig.appContext);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        WebLog.debugWithTag("WebURLUtils", "onPageStarted() called with: view = [" + view + "], url = [" + url + "], favicon = [" + favicon + "]");
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        WebLog.debugWithTag("WebURLUtils", "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
                        if (isRedirectChecking()) {
                            setRedirectChecking(false);
                            cb.urlCheckResult(true);
                        }
                        super.onPageFinished(view, url);
                        // Destruction is posted instead of run inline, so the WebView is not torn
                        // down inside its own callback.
                        view.post(view::destroy);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        WebLog.debugWithTag("WebURLUtils", "shouldOverrideUrlLoading() called with: url = [" + url + "], view = [" + view + "]");
                        // http and https hops fall through to default loading, so the redirect
                        // chain continues. Any other scheme stops the load by returning true,
                        // reports false and destroys the view.
                        if (isH5Url2(url)) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            if (isRedirectChecking()) {
                                setRedirectChecking(false);
                                cb.urlCheckResult(false);
                            }
                            view.post(view::destroy);
                            return true;
                        }
                    }
                });
                webView.loadUrl(url);
            } catch (Throwable t) {
                WebLog.debugWithTag("WebURLUtils", "checkRedirectOnlyContainHttp() called with: e = [" + t.toString() + "]");
                if (redirectChecking) {
                    redirectChecking = false;
                    cb.urlCheckResult(false);
                }
            }
        } else {
            cb.urlCheckResult(false);
        }
    }


    /**
     * 去掉url中?之后的部分
     */
    public static String stripQuery(String url) {
        // Keeps everything before the first '?', so a fragment after the query is dropped too. A
        // URL without '?' comes back whole. url must not be null.
        String[] splitString = url.split("\\?");
        return splitString[0];
    }


    /**
     * URL中的%，若不是正常的 %xx格式，则转义为 %25
     */
    public static String encodeInvalidPercent(String url) {
        char percent = (char) 37;
        StringBuilder idsb = new StringBuilder(url);
        // The loop walks the builder as it grows. After "25" is inserted, the next index lands on
        // the inserted '2', so that '%' is handled once. For example, "a%zz" becomes "a%25zz",
        // "50%" becomes "50%25", and "%41" is left unchanged.
        for (int i = 0; i < idsb.length(); i++) {
            if (idsb.charAt(i) == percent) {
                // Both lookahead characters must exist; the second condition alone already
                // guarantees the first.
                if (i + 1 < idsb.length() && i + 2 < idsb.length()) {
                    char code1 = idsb.charAt(i + 1);
                    char code2 = idsb.charAt(i + 2);
                    if (isHexDigit(code1) && isHexDigit(code2)) {
                        continue;
                    } else {
                        // 后面不是两位十六进制数
                        idsb.insert(i + 1, "25");
                    }
                } else {
                    // %后面不足两个字符
                    idsb.insert(i + 1, "25");
                }
            }
        }
        return idsb.toString();
    }

    public static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * 解析出url参数中的host
     *
     * @param url {@link String }
     * @return url参数中的host
     */
    public static String extractHost(final String url) {
        if (url == null || url.trim().equals("")) {
            return "";
        }
        String host = "";
        String regex = "(?<=//|)((\\w)+\\.)+\\w+";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(url);
        if (matcher.find()) {
            host = matcher.group();
        }
        return host;
    }

    /**
     * Keeps only the last two host labels: "a.b.example.com" gives "example.com". A single-label
     * host is returned as it is, and an empty url or a url with no host gives null.
     */
    public static String getRootDomain(String url) {
        String rootDomain = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                String[] hostTemp = host.split("\\.");
                if (hostTemp.length > 1) {
                    String hostTop = hostTemp[hostTemp.length - 1];
                    String hostSecond = hostTemp[hostTemp.length - 2];
                    host = hostSecond + "." + hostTop;
                }
                rootDomain = host;
            }
        }
        return rootDomain;
    }

    /**
     * 是否是 http/https 地址
     */
    public static boolean isH5Url2(String url) {
        WebLog.debugWithTag("WebURLUtils", "isH5Url() called with: url = [" + url + "]");
        if (!TextUtils.isEmpty(url)) {
            return url.startsWith("http://") || url.startsWith("https://");
        } else {
            return false;
        }
    }


    public static boolean isMtecUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            // Any scheme beginning with "mtec" matches. A null uri or an empty scheme gives false.
            return !TextUtils.isEmpty(scheme) && scheme.startsWith("mtec");
        }
        return false;
    }
}
