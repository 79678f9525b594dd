/*
 * Hosts the two-step auth flow and implements AuthListener for both fragments. The phone step and
 * the code step are swapped in one container by onFinish, and phoneMode records which one is
 * shown. The activity holds the token, the confirmed phone and one CountdownTimer whose ticks
 * reach both fragments. It saves the phone, the mode and the remaining seconds, so a recreated
 * activity returns to the same step and countdown. Every finish() first opens the target link, so
 * leaving by back, by exit or after a successful submission all lead there.
 */
package com.renvozo.finance.features.auth.ui;

import android.os.Bundle;
import android.view.View;

import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseActivity;

import app.image.util.StatusBarUtils;
import auth.launch.AuthLauncher;
import auth.launch.AuthListener;
import app.core.util.CountdownTimer;
import app.core.util.KeyboardUtils;

public class AuthCheckActivity extends BaseActivity implements AuthListener {

    public static final String phoneFragmentTag = AuthPhoneInputFragment.class.getName();
    public static final String captchaFragmentTag = AuthCaptchaInputFragment.class.getName();

    public String parameter;
    public String targetLink;

    public String phoneNumber;

    public boolean phoneMode;
    public AuthPhoneInputFragment phoneFragment;
    public AuthCaptchaInputFragment captchaFragment;

    public CountdownTimer countDownHelper;
    public View exitView;

    @Override
    public void onCreate(Bundle bundle) {
        this.statusBarEnabled = false;
        super.onCreate(bundle);

        this.setContentView(R.layout.mtf_activity_auth_check);
        this.parameter = this.getIntent().getStringExtra("key_parameter");
        this.targetLink = this.getIntent().getStringExtra("key_target_link");

        // 返回
        this.findViewById(R.id.mtf_back).setOnClickListener(this::onBackClicked);
        // 退出
        exitView = this.findViewById(R.id.mtf_auth_exit);
        exitView.setOnClickListener(this::onExitClicked);

        // After recreation, the fragment manager already holds the restored fragments, so they are
        // found by tag and reused instead of being added twice. New instances are made only when
        // none is found.
        if (bundle != null) {
            phoneFragment = (AuthPhoneInputFragment) this.getSupportFragmentManager().findFragmentByTag(phoneFragmentTag);
            captchaFragment = (AuthCaptchaInputFragment) this.getSupportFragmentManager().findFragmentByTag(captchaFragmentTag);
        }

        if (phoneFragment == null) {
            phoneFragment = AuthPhoneInputFragment.newInstance();
        }
        if (captchaFragment == null) {
            captchaFragment = AuthCaptchaInputFragment.newInstance();
        }

        countDownHelper = new CountdownTimer();
        // Both fragments listen to the same timer, so a countdown started from either step shows
        // on the other.
        countDownHelper.addListener(phoneFragment);
        countDownHelper.addListener(captchaFragment);

        if (bundle == null) {
            this.onFinish(true);
        } else {
            this.phoneNumber = bundle.getString("phone_number");
            this.phoneMode = bundle.getBoolean("phone_mode", true);
            exitView.setVisibility(this.phoneMode ? View.GONE : View.VISIBLE);
            this.setClearFocusOnTouch(this.phoneMode);
            int tag = bundle.getInt("countdown_tag", -1);
            // onSaveInstanceState writes -1 when no countdown was running. Any other value, for
            // example 42, restarts the timer with 42 seconds.
            if (tag != -1) {
                countDownHelper.start(tag);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.countDownHelper.removeListener(null);
        this.countDownHelper.stop(true);
        KeyboardUtils.InputMethodLeakFixer.fixLeak(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarTransparent(this, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // remaining is saved only while the timer runs, and -1 is saved otherwise.
        if (countDownHelper.running) {
            outState.putInt("countdown_tag", countDownHelper.remaining);
        } else {
            outState.putInt("countdown_tag", -1);
        }
        outState.putString("phone_number", phoneNumber);
        outState.putBoolean("phone_mode", phoneMode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getToken() {
        return this.parameter;
    }

    @Override
    public String getPhone() {
        return phoneNumber;
    }

    @Override
    public void onResult(String phone) {
        this.phoneNumber = phone;
    }

    @Override
    public void onFinish(boolean phoneMode) {
        this.phoneMode = phoneMode;
        // The exit button appears only on the code step; the phone step is left with back. The
        // code input is cleared before that step is shown.
        exitView.setVisibility(this.phoneMode ? View.GONE : View.VISIBLE);

        if (phoneMode) {
            this.setClearFocusOnTouch(true);
            this.showFragment(R.id.content_container, phoneFragment, phoneFragmentTag);
        } else {
            this.captchaFragment.clearInput();
            this.setClearFocusOnTouch(false);
            this.showFragment(R.id.content_container, captchaFragment, captchaFragmentTag);
        }
    }

    /**
     * Both fragments call this after AuthApi.fetchTargetTemplate succeeds. It starts a 60-second
     * countdown that keeps both request buttons disabled until it ends.
     */
    @Override
    public void onCancel() {
        // 启动计时器
        this.countDownHelper.start(60);
    }

    @Override
    public void finish() {
        AuthLauncher.openLink(this, targetLink);

        super.finish();
    }

    // 返回
    private void onBackClicked(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // On the code step, back returns to the phone step and keeps the stored phone and any
        // running countdown. Only from the phone step does back finish the activity.
        if (this.phoneMode) {
            this.finish();
        } else {
            this.onFinish(true);
        }
    }

    // 退出
    private void onExitClicked(View view) {
        this.finish();
    }
}
