package com.renvozo.library.account.activity.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.screen.fragment.PlatformLoginDialogFragment;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.util.login.LoginSession;

import account.api.MeltaZa;
import account.api.PlatformLoginListener;

/**
 * 三方登录页面
 */
public class MeltaZaPlatformLoginScreenActivity extends MeltaZaFragmentTransactionActivity {

    /**
     * reason and thirdCondition are only carried through the intent to
     * PlatformLoginDialogFragment, on the session. Either may be null.
     */
    public static void startPlatformLogin(Context context, @NonNull LoginSession loginSession, String reason, String thirdCondition) {
        Intent intent = new Intent(context, MeltaZaPlatformLoginScreenActivity.class);
        intent.putExtra("login_session", loginSession);
        intent.putExtra("reason", reason);
        intent.putExtra("thirdCondition", thirdCondition);
        // Starting from a non-Activity context requires a new task. setFlags overwrites the
        // intent's flags, which are empty at this point.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContainerId() {
        return R.id.body;
    }

    @Override
    public int getEventId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9001 is the Google result and goes to onLoginExtra with 0 in place of
        // resultCode. Other codes are forwarded unchanged. A null handler means the result is
        // ignored.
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

        Intent intent = this.getIntent();
        LoginSession loginSession = intent.getParcelableExtra("login_session");
        // Without a session, the activity closes before showing anything. The two strings are then
        // never read.
        if (loginSession == null) {
            finish();
            return;
        }
        loginSession.attachActivity(this);

        // The fragment reports the session's loginSource and accountName as the reason and
        // thirdCondition of its page event.
        loginSession.setLoginSource(intent.getStringExtra("reason"));
        loginSession.setAccountName(intent.getStringExtra("thirdCondition"));
        PlatformLoginDialogFragment fragment = PlatformLoginDialogFragment.Companion.newInstance(loginSession);
        pushFragment(fragment);
        // The commit runs now, so the fragment exists when onCreate returns, and it tolerates
        // already-saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .commitNowAllowingStateLoss();
    }

}
