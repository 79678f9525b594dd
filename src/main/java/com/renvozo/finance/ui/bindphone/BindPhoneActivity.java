/*
 * Two-step phone binding screen. It fetches a phone template for the intent's template id and
 * source, then either opens the template's target URL and closes, or shows a phone step that can
 * switch to a captcha step in the same container. It is the PhoneAuthView its fragments call back
 * into. One CountdownTimer, started for 60 seconds on each sent captcha, ticks both fragments. A
 * verified captcha calls resetCountdown, which opens the target URL and finishes.
 */
package com.renvozo.finance.ui.bindphone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseActivity;
import com.renvozo.finance.features.auth.model.PhoneTemplateModel;

import api.AuthApi;
import app.auth.permission.PermissionJumper;
import app.auth.view.PhoneAuthView;
import app.core.util.CountdownTimer;
import app.core.util.KeyboardUtils;
import app.core.util.LogUtils;
import app.core.util.ToastUtils;

public class BindPhoneActivity extends BaseActivity implements PhoneAuthView {

    public String templateId;
    public String from;
    public InputPhoneFragment phoneFragment;
    public InputCaptchaFragment captchaFragment;
    public CountdownTimer stepSwitcher;
    /**
     * True when the loaded template already has a phone number. isSending reports it and
     * setLoading overwrites it.
     */
    public boolean phoneVerified;
    /**
     * True while the phone step is shown; onBackPressed uses it to step back from the captcha step
     * instead of closing.
     */
    public boolean inPhoneInput = true;
    public PhoneTemplateModel phoneTemplate;
    public View loadingView;

    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.mtf_activity_bind_phone);
        loadingView = findViewById(R.id.mtf_loading_view);
        findViewById(R.id.mtf_back).setOnClickListener(this::onBackClicked);
        if (phoneFragment == null) {
            phoneFragment = new InputPhoneFragment();
        }
        if (captchaFragment == null) {
            captchaFragment = new InputCaptchaFragment();
        }
        // Both fragments listen to one timer, so a countdown started from the captcha step also
        // reaches the phone step.
        if (stepSwitcher == null) {
            stepSwitcher = new CountdownTimer();
            stepSwitcher.addListener(phoneFragment);
            stepSwitcher.addListener(captchaFragment);
        }
        loadTemplateFromIntent();
    }

    public final void loadTemplateFromIntent() {
        this.templateId = getIntent().getStringExtra("templateID");
        this.from = getIntent().getStringExtra("from");
        // The screen stays behind its loading view until a callback runs. On error a toast shows
        // the message, and onBackPressed finishes because inPhoneInput starts true.
        AuthApi.fetchPhoneTemplate(templateId, true, from, this::onTemplateLoaded,
                this::onTemplateError);
    }

    private void onBackClicked(View view) {
        onBackPressed();

    }

    private void onTemplateError(int code, String msg, PhoneTemplateModel phoneTemplateModel) {
        ToastUtils.showCenterToast(msg);
        onBackPressed();
    }

    /**
     * A directly_jump template opens its target URL, if any, and leaves. Null data also leaves,
     * and any other template is kept and the phone step shown. Each leave goes through
     * onBackPressed, which finishes here because the phone step is still current.
     */
    private void onTemplateLoaded(PhoneTemplateModel data) {
        loadingView.setVisibility(View.GONE);

        if (data != null) {
            if (data.isDirectly_jump()) {
                if (!TextUtils.isEmpty(data.getTarget_url())) {
                    PermissionJumper.openUrl(this, data.getTarget_url());
                } else {
                    LogUtils.debug("mtf", "跳转地址为空");
                }
                this.onBackPressed();
            } else {
                this.phoneTemplate = data;
                phoneVerified = !TextUtils.isEmpty(data.getPhone());
                setSendEnabled(true);
            }
        } else {
            LogUtils.debug("mtf", "data返回值为空");
            this.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stepSwitcher.removeListener(null);
        stepSwitcher.stop(true);
        KeyboardUtils.InputMethodLeakFixer.fixLeak(this);
    }

    @Override
    public boolean isSending() {
        return phoneVerified;
    }

    /**
     * Called once a captcha is verified: it opens the template's target URL if a template was
     * loaded, and finishes either way.
     */
    @Override
    public void resetCountdown() {
        if (phoneTemplate != null) {
            PermissionJumper.openUrl(this, phoneTemplate.getTarget_url());
        }
        finish();
    }

    @Override
    public String getAreaCode() {
        return templateId;
    }

    @Override
    public PhoneTemplateModel getPhoneTemplate() {
        return phoneTemplate;
    }

    @Override
    public String getPhone() {
        // Empty until a template is loaded.
        return phoneTemplate != null ? phoneTemplate.getPhone() : "";
    }

    @Override
    public String getCaptcha() {
        return from;
    }

    /**
     * Stores the given value as the template's phone; ignored while no template is loaded.
     */
    @Override
    public void setCaptcha(String captcha) {
        if (phoneTemplate != null) {
            phoneTemplate.setPhone(captcha);
        }
    }

    /**
     * true shows the phone step and lets touches clear focus. false clears the captcha input first
     * and shows the captcha step. Each fragment is tagged with its simple class name.
     */
    @Override
    public void setSendEnabled(boolean enabled) {
        inPhoneInput = enabled;
        if (inPhoneInput) {
            setClearFocusOnTouch(true);
            showFragment(R.id.content_container, phoneFragment,
                    InputPhoneFragment.class.getSimpleName());
        } else {
            captchaFragment.clearCaptchaInput();
            setClearFocusOnTouch(false);
            showFragment(R.id.content_container, captchaFragment,
                    InputCaptchaFragment.class.getSimpleName());
        }
    }

    @Override
    public void onSendClick() {
        // Starts a 60-second countdown whose ticks reach both fragments.
        stepSwitcher.start(60);
    }

    @Override
    public void setLoading(boolean b) {
        phoneVerified = b;
    }

    /**
     * From the captcha step, back hides the keyboard and returns to the phone step. From the phone
     * step it finishes the activity, without calling the base handling.
     */
    @Override
    public void onBackPressed() {
        if (!inPhoneInput) {
            hideKeyboard();
            this.setSendEnabled(true);
        } else {
            finish();
        }
    }
}
