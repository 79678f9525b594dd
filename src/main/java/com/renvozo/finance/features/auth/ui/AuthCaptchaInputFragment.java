/*
 * Drives the code-entry step of the auth flow. A hidden LimitEditText takes the typed digits, and
 * each change is copied into six AuthCaptchaInputItemView boxes while the listener's flag sets the
 * submit button. The host activity is reached through AuthListener and supplies the token and
 * phone for both network calls. Resending calls AuthApi.fetchTargetTemplate and then
 * host.onCancel(), which in AuthCheckActivity starts the shared countdown that comes back here
 * through onTick. Submitting calls AuthApi.sendCaptcha and finishes the activity on success.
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
import app.core.util.KeyboardUtils;
import app.core.util.LoadingDialog2;
import app.core.util.ToastUtils;

public class AuthCaptchaInputFragment extends BaseFragment implements CountdownTimer.Listener {

    public TextView phoneHintView;
    public LimitEditText hiddenInput;

    public AuthCaptchaInputItemView captchaInput0;
    public AuthCaptchaInputItemView captchaInput1;
    public AuthCaptchaInputItemView captchaInput2;
    public AuthCaptchaInputItemView captchaInput3;
    public AuthCaptchaInputItemView captchaInput4;
    public AuthCaptchaInputItemView captchaInput5;

    public TextView countDownView;
    public View submitView;
    /**
     * Seconds left on the shared countdown, as last delivered by onTick. It is -1 until the first
     * tick, and any value of 0 or below leaves the resend label enabled.
     */
    public int countdownSeconds = -1;

    public static AuthCaptchaInputFragment newInstance() {
        return new AuthCaptchaInputFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mtf_fragment_captcha_input, container, false);

        phoneHintView = root.findViewById(R.id.captcha_input_phone_hint);
        hiddenInput = root.findViewById(R.id.captcha_input_hidden);

        captchaInput0 = root.findViewById(R.id.mtf_captcha_input_0);
        captchaInput1 = root.findViewById(R.id.mtf_captcha_input_1);
        captchaInput2 = root.findViewById(R.id.mtf_captcha_input_2);
        captchaInput3 = root.findViewById(R.id.mtf_captcha_input_3);
        captchaInput4 = root.findViewById(R.id.mtf_captcha_input_4);
        captchaInput5 = root.findViewById(R.id.mtf_captcha_input_5);

        countDownView = root.findViewById(R.id.captcha_count_down);
        submitView = root.findViewById(R.id.captcha_submit);

        // Six matches the number of item views. The listener receives the current text and a flag
        // that is passed straight to setSubmitEnabled.
        hiddenInput.setMaxTextCount(6);
        hiddenInput.setTextCountListener(this::onTextCountChanged);
        countDownView.setOnClickListener(this::onGetCaptchaClicked);
        submitView.setOnClickListener(this::onSubmitClicked);

        // Starts with empty boxes and only the first underline on, the resend label drawn from
        // countdownSeconds, and submit disabled until the listener reports the flag.
        this.updateInputBoxes(null);
        this.updateCountDown();
        this.setSubmitEnabled(false);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The phone number can change while this fragment is hidden behind the phone step, so it
        // is read again each time the fragment is shown and on resume.
        if (!hidden) {
            this.refreshPhoneHint();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshPhoneHint();
    }

    private void onTextCountChanged(CharSequence text, boolean limitCount) {
        // 文本变化
        this.updateInputBoxes(text);
        // 提交按钮状态
        this.setSubmitEnabled(limitCount);

        // Once the flag is true, the keyboard is also hidden.
        if (limitCount) {
            KeyboardUtils.hideKeyboard(hiddenInput);
        }
    }

    private void onGetCaptchaClicked(View view) {
        this.requestCaptcha();
    }

    private void onSubmitClicked(View view) {
        this.submitCaptcha();
    }

    //  更新验证码输入Box
    public void updateInputBoxes(CharSequence content) {
        // Null clears all six boxes. Otherwise box i shows character i when the text is longer
        // than i, and its underline is on under the same rule, except box 0 whose underline is
        // always on. For "123", boxes 0 to 2 show 1, 2 and 3 with lines on, and boxes 3 to 5 stay
        // blank with lines off.
        if (content == null) {
            captchaInput0.setCharAndLine("", true);
            captchaInput1.setCharAndLine("", false);
            captchaInput2.setCharAndLine("", false);
            captchaInput3.setCharAndLine("", false);
            captchaInput4.setCharAndLine("", false);
            captchaInput5.setCharAndLine("", false);
            return;
        }
        int length = content.length();
        captchaInput0.setCharAndLine(length > 0 ? String.valueOf(content.charAt(0)) : "", true);
        captchaInput1.setCharAndLine(length > 1 ? String.valueOf(content.charAt(1)) : "", length > 1);
        captchaInput2.setCharAndLine(length > 2 ? String.valueOf(content.charAt(2)) : "", length > 2);
        captchaInput3.setCharAndLine(length > 3 ? String.valueOf(content.charAt(3)) : "", length > 3);
        captchaInput4.setCharAndLine(length > 4 ? String.valueOf(content.charAt(4)) : "", length > 4);
        captchaInput5.setCharAndLine(length > 5 ? String.valueOf(content.charAt(5)) : "", length > 5);
    }

    // 刷新提示手机号
    public final void refreshPhoneHint() {
        // Nothing happens when the fragment is not visible or has no AuthListener host. Otherwise
        // it shows the host's phone, with null shown as blank, and redraws the resend label so
        // ticks stored while hidden take effect.
        if (!isVisibleToUser()) {
            return;
        }

        AuthListener listener = getHostActivity();
        if (listener == null) {
            return;
        }

        // 重新获取Phone
        String phone = listener.getPhone();
        phoneHintView.setText(TextUtils.isEmpty(phone) ? "" : phone);

        // 刷新
        this.updateCountDown();
    }

    //  提交按钮状态
    public void setSubmitEnabled(boolean enable) {
        // A disabled submit button is also dimmed to half opacity.
        submitView.setEnabled(enable);
        submitView.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * Returns the attached activity only when it implements AuthListener, and null otherwise.
     * Every caller returns early on null.
     */
    public AuthListener getHostActivity() {
        if (this.getActivity() != null && this.getActivity() instanceof AuthListener) {
            return (AuthListener) this.getActivity();
        }
        return null;
    }

    /**
     * 请求验证码
     */
    public void requestCaptcha() {
        // Resends the code to the host's stored phone. The loading dialog stays up for the call
        // and is dismissed on both paths; on error, the server's errorMessage is shown as a
        // centred toast.
        if (!isVisibleToUser()) {
            return;
        }

        final AuthListener host = this.getHostActivity();
        if (host == null) {
            return;
        }

        // 创建对话框
        final LoadingDialog2 dialog = LoadingDialog2.create();
        dialog.show(this.getActivity());

        AuthApi.fetchTargetTemplate(host.getToken(), host.getPhone(),
                response -> AuthCaptchaInputFragment.this.proceedOnCaptchaSent(dialog, host, response),
                (errorCode, errorMessage, cause) -> {
                    dialog.dismiss();
                    ToastUtils.showCenterToast(errorMessage);
                });
    }

    private void proceedOnCaptchaSent(LoadingDialog2 dialog, AuthListener host, EmptyResponse response) {
        // The dialog is dismissed before the visibility check so it never stays on screen. After
        // that, host.onCancel() starts the countdown, which keeps the resend label disabled until
        // it runs out.
        dialog.dismiss();

        if (!AuthCaptchaInputFragment.this.isVisibleToUser()) {
            return;
        }
        host.onCancel();
    }

    /**
     * 提交验证码
     */
    public void submitCaptcha() {
        if (!isVisibleToUser()) {
            return;
        }

        final AuthListener host = this.getHostActivity();
        if (host == null) {
            return;
        }

        // 创建对话框
        final LoadingDialog2 dialog = LoadingDialog2.create();
        dialog.show(this.getActivity());

        // Sends the hidden input, trimmed, with the host's token and phone. The request itself
        // does not check the length.
        AuthApi.sendCaptcha(host.getToken(), host.getPhone(), this.hiddenInput.getText().toString().trim(),
                response -> AuthCaptchaInputFragment.this.finishOnSubmitSuccess(dialog, response),
                (errorCode, errorMessage, cause) -> {
                    dialog.dismiss();
                    ToastUtils.showCenterToast(errorMessage);
                });
    }

    // 提交成功, 那么结束本次授权流程
    private void finishOnSubmitSuccess(LoadingDialog2 dialog, EmptyResponse response) {
        // The dialog is closed first. The activity is finished only if this fragment is still
        // visible, and AuthCheckActivity's finish opens the target link first.
        dialog.dismiss();

        if (!AuthCaptchaInputFragment.this.isVisibleToUser()) {
            return;
        }

        // 提交成功, 那么结束本次授权流程
        AuthCaptchaInputFragment.this.getActivity().finish();
    }

    /**
     * 清除
     */
    public void clearInput() {
        if (!isVisibleToUser()) {
            return;
        }

        // The activity calls this each time it switches to the code step so that earlier digits do
        // not carry over. It does nothing while the fragment is not visible.
        hiddenInput.setText("");
    }

    @Override
    public void onTick(int countDown) {
        // The value is stored before the visibility check so that the label is correct once the
        // fragment is shown again.
        this.countdownSeconds = countDown;

        if (!isVisibleToUser()) {
            return;
        }

        this.updateCountDown();
    }

    /**
     * 更新 获取验证码 TextView 的内容
     */
    public void updateCountDown() {
        if (!isVisibleToUser()) {
            return;
        }

        // With time left, for example 42, the label is disabled, grey and reads the "get again"
        // text plus " (42s)". At 0 or the initial -1 it is enabled, red and plain.
        if (this.countdownSeconds > 0) {
            this.countDownView.setEnabled(false);
            this.countDownView.setTextColor(this.getResources().getColor(R.color.mtf_color_999999));
            this.countDownView.setText(this.getResources().getText(R.string.mtf_get_again) + " (" + this.countdownSeconds + "s)");
        } else {
            this.countDownView.setEnabled(true);
            this.countDownView.setTextColor(this.getResources().getColor(R.color.mtf_color_FF545E));
            this.countDownView.setText(this.getResources().getText(R.string.mtf_get_again));
        }
    }
}
