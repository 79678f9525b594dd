package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvozo.webview.core.CommonWebView;

/** The web view of the account H5 pages (the app's common web view with its JS bridge). */
public class MeltaZaWebView extends CommonWebView {

    public MeltaZaWebView(Context context) {
        super(context);
    }

    public MeltaZaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
