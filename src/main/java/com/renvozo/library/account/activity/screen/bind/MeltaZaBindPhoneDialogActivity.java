/*
 * Shows the phone-binding flow as a dialog-style activity: start and startWithData launch it with
 * a UI mode and optional bind data, and onCreate inflates the dialog layout and places a
 * NormalBindPhoneDialogFragment as the root of the inherited fragment stack. Tapping the shadow
 * view or stopping the activity hides the soft keyboard.
 */
package com.renvozo.library.account.activity.screen.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.screen.MeltaZaFragmentTransactionActivity;
import com.renvozo.library.account.activity.screen.fragment.NormalBindPhoneDialogFragment;
import com.renvozo.library.account.bean.MeltaZaBindDataBean;
import com.renvozo.library.account.common.enums.BindUIMode;

import app.account.ui.KeyboardUtils;

public class MeltaZaBindPhoneDialogActivity extends MeltaZaFragmentTransactionActivity {

    @Override
    public int getBindType() {
        return 11;
    }

    @Override
    public int getContainerId() {
        // All fragment transactions of the inherited stack target this view of the dialog layout.
        return R.id.content;
    }

    public static void start(Activity context, @Nullable BindUIMode mode) {
        startWithData(context, mode, null);
    }

    public static void startWithData(Activity context,
                                     @Nullable BindUIMode mode,
                                     MeltaZaBindDataBean bindData) {
        // A null mode becomes CANCEL_AND_BIND, so the UiMode extra is always set; bind data may
        // still be null.
        if (mode == null) {
            mode = BindUIMode.CANCEL_AND_BIND;
        }

        Intent intent = new Intent(context, MeltaZaBindPhoneDialogActivity.class);
        intent.putExtra("UiMode", mode);
        intent.putExtra("bind_data", bindData);
        // The caller is an Activity, so the new screen starts in the caller's task without
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_login_bind_dialog_activity);
        findViewById(R.id.v_shadow).setOnClickListener(this::onShadowClick);

        NormalBindPhoneDialogFragment fragment = new NormalBindPhoneDialogFragment();

        // Pushing before the commit keeps the stack and the fragment manager in step; replace also
        // discards any fragment the system restored into the container on recreation, so only the
        // new one remains.
        pushFragment(fragment);
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment).commitNowAllowingStateLoss();
    }

    /**
     * Tapping the shadow only hides the keyboard; it does not close the screen.
     */
    private void onShadowClick(View view) {
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(this);

    }
}
