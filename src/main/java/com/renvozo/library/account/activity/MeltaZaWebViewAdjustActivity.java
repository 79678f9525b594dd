package com.renvozo.library.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import account.activity.WebUrlHelper;
import account.api.MeltaZa;

/**
 * An account H5 page whose window resizes for the soft keyboard (forms such as the appeal page
 * keep their inputs above it).
 */
public class MeltaZaWebViewAdjustActivity extends MeltaZaWebViewActivity {

    /** Opens the page path url (the default page if empty) of the client id (the facade's own if empty) with extra params after it. */
    public static void startAdjust(Activity activity, String clientId, String url, String params) {
        MeltaZaExtra extra = new MeltaZaExtra(TextUtils.isEmpty(clientId) ? MeltaZa.getClientId() : clientId);
        WebUrlHelper.buildUrl(extra, url, params);
        Intent intent = new Intent(activity, MeltaZaWebViewAdjustActivity.class);
        intent.putExtra(EXTRA, extra);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
