/*
 * Phone-number step of the auth flow. An 11-character LimitEditText reports each change, which
 * shows or hides the clear button and records the listener's flag as phoneValid. The get-code
 * button is enabled only when phoneValid is true and the shared countdown, delivered through
 * onTick, has no time left. Pressing it checks the number with RegexUtils and calls
 * AuthApi.fetchTargetTemplate with the host's token. On success it hands the number to the host,
 * starts the countdown and switches to the code step.
 */
package com.renvozo.finance.features.auth.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseFragment;
import com.renvozo.finance.common.view.LimitEditText;

import auth.launch.AuthListener;
import auth.model.EmptyResponse;
import api.AuthApi;
import app.core.util.CountdownTimer;
import app.core.util.LoadingDialog2;
import app.core.util.RegexUtils;
import app.core.util.ToastUtils;

public class AuthPhoneInputFragment extends BaseFragment implements CountdownTimer.Listener {
    public LimitEditText phoneInput;
    public View clearView;
    public TextView getCaptchaView;

    public boolean phoneValid;
    /**
     * -1 means no tick has arrived yet. In that case the button text is left as the layout defines
     * it.
     */
    public int countDownSeconds = -1;

    public static AuthPhoneInputFragment newInstance() {
        return new AuthPhoneInputFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mtf_fragment_change_phone, container, false);

        phoneInput = root.findViewById(R.id.change_phone_input);
        clearView = root.findViewById(R.id.change_phone_input_clear);
        getCaptchaView = root.findViewById(R.id.change_phone_get_captcha);

        phoneInput.setMaxTextCount(11);
        phoneInput.setTextCountListener(this::onTextChanged);
        clearView.setOnClickListener(this::onClearClicked);
        getCaptchaView.setOnClickListener(this::onGetCaptchaClicked);

        this.updateCaptchaButton();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.updateCaptchaButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateCaptchaButton();
    }

    private void onTextChanged(CharSequence text, boolean limitCount) {
        // 清空按钮
        clearView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        this.phoneValid = limitCount;
        this.updateCaptchaButton();
    }

    private void onClearClicked(View view) {
        this.phoneInput.setText("");
    }

    private void onGetCaptchaClicked(View view) {
        this.submitPhone();
    }

    public void submitPhone() {
        if (!isVisibleToUser()) {
            return;
        }

        // The typed number is checked and sent, not the host's stored one, because the host
        // receives it only after a successful request.
        final String phone = phoneInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(phone) || !RegexUtils.isPhoneNumber(phone)) {
            // 手机号码不正确
            ToastUtils.showCenterToast(this.getResources().getText(R.string.mtf_phone_incorrect).toString());
            return;
        }

        final AuthListener host = this.getHostActivity();
        if (host == null) {
            return;
        }

        // 创建对话框
        final LoadingDialog2 dialog = LoadingDialog2.create();
        dialog.show(this.getActivity());

        // 手机号 校验成功, 这里需要跳转到验证码输入页面
        AuthApi.fetchTargetTemplate(host.getToken(), phone,
                response -> AuthPhoneInputFragment.this.onPhoneCheckSuccess(dialog, host, phone, response),
                (errorCode, errorMessage, cause) -> {
                    dialog.dismiss();
                    ToastUtils.showCenterToast(errorMessage);
                });
    }

    // 返回 成功
    private void onPhoneCheckSuccess(LoadingDialog2 dialog, AuthListener host, String phone, EmptyResponse response) {
        // The dialog is dismissed before the visibility check so it does not stay up. After that
        // the order matters: onResult stores the number before onFinish(false) shows the code
        // step, which reads the phone from the host when it is shown. onCancel starts the
        // 60-second countdown in between.
        dialog.dismiss();

        if (!AuthPhoneInputFragment.this.isVisibleToUser()) {
            return;
        }

        // 保存新的手机号，因为后续验证码流程中还需要
        host.onResult(phone);

        // 开始倒计时
        host.onCancel();

        // 跳转到 验证码。
        host.onFinish(false);
    }

    /**
     * Returns null when the fragment is detached or the activity is not an AuthListener.
     * submitPhone stops in that case.
     */
    public AuthListener getHostActivity() {
        if (this.getActivity() != null && this.getActivity() instanceof AuthListener) {
            return (AuthListener) this.getActivity();
        }

        return null;
    }

    @Override
    public void onTick(int countDown) {
        this.countDownSeconds = countDown;
        if (!isVisibleToUser()) {
            return;
        }

        this.updateCaptchaButton();
    }

    // 刷新 获取验证码 按钮
    public void updateCaptchaButton() {
        if (!isVisibleToUser()) {
            return;
        }

        // A valid number with 15 seconds left gives a disabled, dimmed button reading the "get
        // again" text plus " (15s)". At 0 the button is enabled with the plain text. An invalid
        // number keeps it disabled whatever the countdown.
        final boolean enabled = this.phoneValid && this.countDownSeconds <= 0;

        this.getCaptchaView.setEnabled(enabled);
        this.getCaptchaView.setAlpha(enabled ? 1.0f : 0.5f);
        if (this.countDownSeconds > 0) {
            this.getCaptchaView.setText(this.getResources().getText(R.string.mtf_get_again) + " (" + this.countDownSeconds + "s)");
        } else if (this.countDownSeconds == 0) {
            this.getCaptchaView.setText(this.getResources().getText(R.string.mtf_get_again));
        }
    }
}
