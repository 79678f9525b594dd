package account.activity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.account.activity.MeltaZaExtra;
import com.renvozo.library.account.activity.MeltaZaWebViewActivity;

import account.api.MeltaZa;

import app.webview.media.UrlUtils;

public class WebUrlHelper {

    public static MeltaZaExtra buildUrl(@NonNull MeltaZaExtra schemeBean, String url, String suffix) {
        String baseUrl = MeltaZaWebViewActivity.getBaseUrl();
        boolean isInternalWebView = TextUtils.isEmpty(baseUrl);
        // A null or empty url falls back to the index page.
        if (TextUtils.isEmpty(url)) {
            url = MeltaZa.getIndexPage();
        }
        if (isInternalWebView) {
            baseUrl = "file://" + UrlUtils.buildLocalPath(MeltaZa.getClientId(), url);
        } else {
            baseUrl = baseUrl + url;
        }
        if (!TextUtils.isEmpty(suffix)) {
            baseUrl += suffix;
        }

        schemeBean.url = baseUrl;
        schemeBean.enabled = true;
        if (isInternalWebView) {
            schemeBean.closeOnFinish = true;
            schemeBean.clientId = MeltaZa.getClientId();
            schemeBean.redirectUrl = MeltaZa.getRedirectUrl();
        }

        return schemeBean;
    }
}
