/*
 * Captcha step of the phone binding screen. A hidden input of up to six characters drives six
 * display cells, and a completed entry is verified against the host's values. It reads the phone
 * and ids through the host PhoneAuthView, sends and resends captchas, and shows the shared
 * countdown on the resend text, which stays disabled while seconds remain. Most actions do nothing
 * unless the fragment is visible to the user. Countdown ticks are stored even while hidden, so the
 * text is current once the fragment shows again.
 */
package com.renvozo.finance.ui.bindphone;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseActivity;
import com.renvozo.finance.common.base.BaseFragment;
import com.renvozo.finance.common.view.LimitEditText;
import com.renvozo.finance.features.auth.model.PhoneTemplateModel;
import com.renvozo.finance.features.auth.model.SendCaptchaModel;
import com.renvozo.finance.features.auth.ui.AuthCaptchaInputItemView;

import app.finance.StatHelper;
import auth.model.EmptyResponse;
import api.AuthApi;
import app.auth.view.PhoneAuthView;
import app.core.util.CountdownTimer;
import app.core.util.KeyboardUtils;
import app.core.util.LoadingDialog2;
import app.core.util.ToastUtils;

import java.util.Objects;

public class InputCaptchaFragment extends BaseFragment implements CountdownTimer.Listener {
    public AuthCaptchaInputItemView captchaItem0;
    public AuthCaptchaInputItemView captchaItem1;
    /**
     * Hidden field holding the typed captcha; the six cells only display its characters.
     */
    public LimitEditText captchaInput;
    public AuthCaptchaInputItemView captchaItem2;
    public AuthCaptchaInputItemView captchaItem3;
    public AuthCaptchaInputItemView captchaItem5;
    public AuthCaptchaInputItemView captchaItem4;
    public TextView countdownText;
    public TextView phoneText;
    /**
     * Last second received from the timer, -1 before the first tick. Any value of zero or less
     * shows the resend text as clickable.
     */
    public int countdownSeconds = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mtf_fragment_input_captcha, container, false);
        this.captchaInput = view.findViewById(R.id.captcha_input_hidden);
        captchaItem0 = view.findViewById(R.id.mtf_captcha_input_0);
        captchaItem1 = view.findViewById(R.id.mtf_captcha_input_1);
        captchaItem2 = view.findViewById(R.id.mtf_captcha_input_2);
        captchaItem3 = view.findViewById(R.id.mtf_captcha_input_3);
        captchaItem4 = view.findViewById(R.id.mtf_captcha_input_4);
        captchaItem5 = view.findViewById(R.id.mtf_captcha_input_5);
        countdownText = view.findViewById(R.id.captcha_count_down);
        phoneText = view.findViewById(R.id.mtf_phone);

        // One character per cell. The listener runs on every change and starts verification when
        // its second argument is true.
        captchaInput.setMaxTextCount(6);
        captchaInput.setTextCountListener(this::onCaptchaTextChanged);
        countdownText.setOnClickListener(this::onResendClicked);
        // Starts with all cells empty, and this call also schedules the keyboard to open.
        setCaptchaText(null);
        updateCountdownText();
        return view;
    }

    private void onCaptchaTextChanged(CharSequence sequence, boolean completed) {
        setCaptchaText(sequence);
        if (completed) {
            KeyboardUtils.hideKeyboard(captchaInput);
            verifyCaptcha();
        }
    }

    private void onResendClicked(View view) {
        sendCaptcha();
    }

    /**
     * Sends the host's getAreaCode value, its phone and the trimmed input to AuthApi.verifyCaptcha
     * behind a loading dialog. On error the dialog closes, the message is toasted and the input is
     * left as it is. Nothing happens while hidden or without a PhoneAuthView host.
     */
    public final void verifyCaptcha() {
        if (!isVisibleToUser()) {
            return;
        }
        PhoneAuthView view = getHostActivity();
        if (view == null) {
            return;
        }
        LoadingDialog2 loadingDialog = LoadingDialog2.create();
        loadingDialog.show(getActivity());
        AuthApi.verifyCaptcha(view.getAreaCode(), view.getPhone(),
                captchaInput.getText().toString().trim(), res -> {
                    onCaptchaVerified(loadingDialog, view, res);
                }, (code, msg, errResp) -> {
                    loadingDialog.dismiss();
                    ToastUtils.showCenterToast(msg);
                });
    }

    /**
     * The dialog is dismissed even when the fragment is no longer visible, but only a visible
     * fragment goes on. It calls resetCountdown on the host, then tracks the success with the
     * target URL, or an empty one without a template. The host is read again through
     * getHostActivity for tracking.
     */
    private void onCaptchaVerified(LoadingDialog2 loadingDialog, PhoneAuthView view,
                                   EmptyResponse res) {
        loadingDialog.dismiss();
        if (!isVisibleToUser()) {
            return;
        }
        view.resetCountdown();

        PhoneTemplateModel phoneTemplate = getHostActivity().getPhoneTemplate();
        String targetUrl = phoneTemplate != null ? phoneTemplate.getTarget_url() : "";
        StatHelper.trackBindPhoneSuccessDetail(getHostActivity().getAreaCode(), getHostActivity().getCaptcha(), targetUrl, view.getPhone());
    }

    public void clearCaptchaInput() {
        if (!isVisibleToUser()) {
            return;
        }
        captchaInput.setText("");
    }

    @Override
    public void onTick(int second) {
        // Stored before the visibility check so a hidden fragment still has the current count when
        // updateCountdownText next runs.
        countdownSeconds = second;
        if (!isVisibleToUser()) {
            return;
        }
        updateCountdownText();
    }

    /**
     * While seconds remain, the resend text is disabled, grey and carries the count: 42 shows the
     * get-again text followed by " (42s)". At zero or below it becomes clickable with its other
     * colour and plain text.
     */
    public final void updateCountdownText() {
        if (!isVisibleToUser()) {
            return;
        }
        if (countdownSeconds > 0) {
            countdownText.setEnabled(false);
            countdownText.setTextColor(getResources().getColor(R.color.mtf_color_999999));
            countdownText.setText(getResources().getText(R.string.mtf_get_again) + " (" + countdownSeconds + "s)");
        } else {
            countdownText.setEnabled(true);
            countdownText.setTextColor(getResources().getColor(R.color.mtf_color_FF4C7E));
            countdownText.setText(getResources().getText(R.string.mtf_get_again));
        }
    }

    /**
     * Replaces characters 3 to 6 with four asterisks, so 12345678901 becomes 123****8901. The
     * phone needs at least seven characters for subSequence(3, 7), and since that length is always
     * 4, the tail starts at index 7.
     */
    public final CharSequence maskPhone(String phone) {
        CharSequence sequence = phone.subSequence(3, 7);
        String replacer = "****";
        return phone.substring(0, 3) + replacer + phone.substring(3 + sequence.length());
    }

    /**
     * Shows the phone masked when the host's isSending is true and in full otherwise, then
     * refreshes the countdown text.
     */
    public final void refreshPhoneView() {
        if (!isVisibleToUser()) {
            return;
        }
        PhoneAuthView view = getHostActivity();
        if (view == null) {
            return;
        }
        String phone = view.getPhone();
        boolean verified = view.isSending();
        phoneText.setText(verified ? maskPhone(phone) : phone);
        updateCountdownText();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the phone line is refreshed and the keyboard opens on
        // the hidden input after a 350 ms delay.
        if (!hidden) {
            refreshPhoneView();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) Objects.requireNonNull(getActivity())).showKeyboard(captchaInput);
                }
            }, 350);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also refreshes each time the fragment resumes, not only when it is shown after being
        // hidden.
        refreshPhoneView();
    }

    /**
     * Requests a new captcha for the host's getAreaCode value and phone behind a loading dialog.
     * On failure the dialog closes, the message is toasted and no countdown starts.
     */
    public final void sendCaptcha() {
        if (!isVisibleToUser()) {
            return;
        }
        PhoneAuthView view = getHostActivity();
        if (view == null) {
            return;
        }
        LoadingDialog2 loadingDialog = LoadingDialog2.create();
        loadingDialog.show(getActivity());
        AuthApi.fetchSendCaptchaTemplate(view.getAreaCode(),
                view.getPhone(), sendCaptchaModel -> {
                    onSendCaptchaSuccess(loadingDialog, view, sendCaptchaModel);
                }, (code, msg, errResp) -> {
                    loadingDialog.dismiss();
                    ToastUtils.showCenterToast(msg);
                });
    }

    /**
     * Only a still-visible fragment goes on: it starts the host countdown through onSendClick,
     * resets the cells and input, and tracks the send with the host's getAreaCode and getCaptcha
     * values.
     */
    private void onSendCaptchaSuccess(LoadingDialog2 loadingDialog, PhoneAuthView view, SendCaptchaModel sendCaptchaModel) {
        loadingDialog.dismiss();
        if (!isVisibleToUser()) {
            return;
        }
        view.onSendClick();
        setCaptchaText(null);
        StatHelper.trackBindPhoneSuccess(getHostActivity().getAreaCode(), getHostActivity().getCaptcha());
    }

    /**
     * null resets everything: all cells are emptied with only the first flagged, the input is
     * cleared and the keyboard reopens after 350 ms. Otherwise cell n shows character n when the
     * text reaches it. Cell 0 is always flagged and cell n only when the text is longer than n, so
     * "123" fills and flags cells 0–2 and leaves cells 3–5 empty and unflagged.
     */
    public void setCaptchaText(CharSequence charSequence) {
        if (charSequence == null) {
            captchaItem0.setCharAndLine("", true);
            captchaItem1.setCharAndLine("", false);
            captchaItem2.setCharAndLine("", false);
            captchaItem3.setCharAndLine("", false);
            captchaItem4.setCharAndLine("", false);
            captchaItem5.setCharAndLine("", false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) Objects.requireNonNull(getActivity())).showKeyboard(captchaInput);
                }
            }, 350);
            captchaInput.setText("");
            return;
        }
        int length = charSequence.length();
        captchaItem0.setCharAndLine(length > 0 ? String.valueOf(charSequence.charAt(0)) : "", true);
        captchaItem1.setCharAndLine(length > 1 ? String.valueOf(charSequence.charAt(1)) : "", length > 1);
        captchaItem2.setCharAndLine(length > 2 ? String.valueOf(charSequence.charAt(2)) : "", length > 2);
        captchaItem3.setCharAndLine(length > 3 ? String.valueOf(charSequence.charAt(3)) : "", length > 3);
        captchaItem4.setCharAndLine(length > 4 ? String.valueOf(charSequence.charAt(4)) : "", length > 4);
        captchaItem5.setCharAndLine(length > 5 ? String.valueOf(charSequence.charAt(5)) : "", length > 5);
    }

    /**
     * Returns null when detached or when the activity is not a PhoneAuthView. verifyCaptcha,
     * refreshPhoneView and sendCaptcha return early in that case.
     */
    public PhoneAuthView getHostActivity() {
        if (getActivity() != null && getActivity() instanceof PhoneAuthView) {
            return (PhoneAuthView) getActivity();
        }
        return null;
    }
}
