package com.renvozo.library.account.activity;

import android.os.Bundle;
import android.view.View;

/**
 * An account H5 page that loads hidden and is shown only when the page asks for it (the
 * "accountNeedShowWebView" command): until then the user stays on the screen below.
 */
public class MeltaZaWebViewTransActivity extends MeltaZaWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    /** Shows the page; callable from the JS thread. */
    public void showOnUiThread() {
        runOnUiThread(() -> getWindow().getDecorView().setVisibility(View.VISIBLE));
    }
}
