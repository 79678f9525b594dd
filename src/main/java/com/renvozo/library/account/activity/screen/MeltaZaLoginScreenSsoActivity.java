/*
 * Shows single sign-on login for a LoginSession passed under "login_session". The flow is the same
 * as the SMS screen. It uses its own layout and puts a ScreenSsoFragment into the view that
 * getContainerId returns. Results from other activities reach the platform login listener
 * registered with MeltaZa.
 */
package com.renvozo.library.account.activity.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.screen.fragment.ScreenSsoFragment;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.util.login.LoginSession;

import account.api.MeltaZa;
import account.api.PlatformLoginListener;

public class MeltaZaLoginScreenSsoActivity extends MeltaZaFragmentTransactionActivity {

    public static void startSsoLogin(Context context, LoginSession loginSession) {
        Intent intent = new Intent(context, MeltaZaLoginScreenSsoActivity.class);
        if (!(context instanceof Activity)) {
            // addFlags keeps any flags already on the intent. A non-Activity caller needs this
            // flag to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // loginSession is not checked here. A null session reaches onCreate, which then closes the
        // screen.
        intent.putExtra("login_session", loginSession);
        context.startActivity(intent);
    }

    @Override
    public int getContainerId() {
        // onCreate calls getContainerId for its replace, so this id must exist in
        // meltaza_platform_login_screen_activity.
        return R.id.body;
    }

    @Override
    public int getEventId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9001 (Google) is passed to onLoginExtra with 0 instead of resultCode.
        // All other codes are forwarded as received. Without a handler, nothing happens.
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

        setContentView(R.layout.meltaza_platform_login_screen_activity);
        LoginSession loginSession = (LoginSession) getIntent().getParcelableExtra("login_session");
        // With no session, the screen closes and returns, so the fragment is never built.
        if (loginSession == null) {
            finish();
            return;
        }
        loginSession.attachActivity(this);
        ScreenSsoFragment fragment = ScreenSsoFragment.Companion.newInstance(loginSession);
        // The push and a synchronous commit keep the fragment in place even after the state has
        // been saved.
        pushFragment(fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .commitNowAllowingStateLoss();
    }
}
