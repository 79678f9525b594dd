/*
 * Web activity that registers a WebAnalytics object with WebRegistry under "mtf" on create and
 * unregisters it on destroy. It supplies FinanceWebFragment as its online page fragment.
 */
package com.renvozo.finance.view;

import android.os.Bundle;

import com.renvozo.finance.web.WebAnalytics;
import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.WebViewActivity;
import com.renvozo.webview.WebRegistry;

public class FinanceWebActivity extends WebViewActivity {
    public WebAnalytics analytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new WebAnalytics();
        WebRegistry.register("mtf", analytics);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (analytics != null) {
            // Unregisters with the same name and instance that onCreate registered.
            WebRegistry.unregister("mtf", analytics);
        }
    }

    @Override
    public FinanceWebFragment getWebOnlineFragment(LaunchWebParams params) {
        return FinanceWebFragment.newInstance(params);
    }
}
