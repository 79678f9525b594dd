/*
 * Shows SMS login for a LoginSession that the caller passes in the intent under "login_session".
 * startSmsLogin writes the session into the intent, and onCreate reads it back. If it is missing,
 * onCreate closes the screen. Otherwise it binds the session to this activity and shows an
 * SmsLoginFragment in R.id.ll_login. Activity results go to the platform login listener registered
 * with MeltaZa.
 */
package com.renvozo.library.account.activity.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.util.login.LoginSession;

import account.api.MeltaZa;
import account.api.PlatformLoginListener;

/**
 * 单短信登录页面
 *
 */
public class MeltaZaLoginScreenSmsActivity extends MeltaZaFragmentTransactionActivity {

    public static void startSmsLogin(Context context, @NonNull LoginSession loginSession) {
        Intent intent = new Intent(context, MeltaZaLoginScreenSmsActivity.class);
        intent.putExtra("login_session", loginSession);
        if (!(context instanceof Activity)) {
            // Android only lets a non-Activity context, such as the application context, start an
            // activity when FLAG_ACTIVITY_NEW_TASK is set. setFlags replaces all flags, but none
            // were set earlier.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContainerId() {
        // onCreate passes R.id.ll_login to replace directly, so this value and that call must name
        // the same view in the layout.
        return R.id.ll_login;
    }

    @Override
    public int getEventId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code 9001 goes to onLoginExtra, with 0 passed in place of
        // resultCode. Other codes reach the handler unchanged. With no handler, the result is
        // dropped.
        PlatformLoginListener handle = MeltaZa.getPlatformLoginListener();
        // 9001: Google 登录请求码
        if (requestCode == 9001) {
            if (handle != null) {
                handle.onLoginExtra(this, null, MeltaZaPlatform.GOOGLE, 0, data);
            }
        } else {
            if (handle != null) {
                handle.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_login_screen_sms_activity);
        // The key must match the one used in startSmsLogin.
        LoginSession loginSession = (LoginSession) getIntent().getParcelableExtra("login_session");
        // A launch that did not go through startSmsLogin carries no session. The screen then
        // closes before anything uses the null value.
        if (loginSession == null) {
            finish();
            return;
        }
        loginSession.attachActivity(this);
        SmsLoginFragment fragment = SmsLoginFragment.Companion.newInstance(loginSession);
        // The fragment is pushed first and then committed at once. commitNowAllowingStateLoss runs
        // synchronously and does not throw if the activity state was already saved.
        pushFragment(fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_login, fragment)
                .commitNowAllowingStateLoss();
    }
}
