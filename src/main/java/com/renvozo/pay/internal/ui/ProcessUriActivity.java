/*
 * Hosts the processing of a pay URI. If a payment is already in progress, it shows a
 * repeat-payment toast and closes. Otherwise it passes the "uri" extra to PayUriHandler. It stays
 * registered on the default EventBus from creation to destruction and finishes itself when an
 * inner pay event of type 258 arrives.
 */
package com.renvozo.pay.internal.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.pay.R;
import com.renvozo.pay.event.PayInnerEvent;

import lib.core.pay.PayUriHandler;
import lib.core.pay.impl.state.PayState;
import app.pay.errors.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProcessUriActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_uri);
        // Registered before processing starts, so events posted from then on are received.
        EventBus.getDefault().register(this);
        if (!PayState.isPaying()) {
            PayUriHandler.processUri(this, (Uri) getIntent().getParcelableExtra("uri"));
        } else {
            ToastUtils.showToast(getString(R.string.mtpay_repeat_pay));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayInnerEvent event) {
        // Other event types are ignored and leave the activity open.
        if (event.getType() == 258) {
            finish();
        }
    }
}
