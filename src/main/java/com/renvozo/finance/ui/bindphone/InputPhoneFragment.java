/*
 * Lets the user confirm or enter a phone number, accept any listed protocols and request a
 * verification code for binding the phone. Initial data comes from the host activity as a
 * PhoneAuthView: a prefilled number and a template with titles, protocols, permission prompts and
 * an optional floating image. Validity from the input, the checkbox state and a countdown from
 * CountdownTimer.Listener feed refreshCaptchaButton, which decides whether the code button is
 * enabled. Protocols flagged as forced open as ProtocolBottomSheetFragment sheets one after
 * another, because each sheet's dismissal calls back into onDismiss here.
 */
package com.renvozo.finance.ui.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseFragment;
import com.renvozo.finance.common.view.LimitEditText;
import com.renvozo.finance.features.auth.model.PermissionModel;
import com.renvozo.finance.features.auth.model.PhoneTemplateModel;
import com.renvozo.finance.features.auth.model.ProtocolModel;
import com.renvozo.finance.features.auth.model.SendCaptchaModel;
import com.renvozo.finance.utils.DeviceUtil;

import app.finance.StatHelper;
import api.AuthApi;
import app.auth.permission.PermissionJumper;
import app.auth.view.AccountHintDialog;
import app.auth.view.PhoneAuthView;
import app.core.util.CountdownTimer;
import app.core.util.LoadingDialog2;
import app.core.util.LogUtils;
import app.core.util.RegexUtils;
import app.core.util.ToastUtils;

import java.util.List;

public class InputPhoneFragment extends BaseFragment implements CountdownTimer.Listener, DialogInterface.OnDismissListener {

    public TextView titleView;
    public TextView hintView;
    public LimitEditText phoneInput;
    public ImageView clearButton;
    public CheckBox protocolCheckBox;
    public TextView protocolText;
    public TextView permissionTitle;
    public TextView permissionPrompt;
    public NestedScrollView permissionScroll;
    public TextView captchaButton;
    public ImageView ballImage;

    /**
     * Number sent with the code request; when prefilled it holds the unmasked number while the
     * input shows only the masked form.
     */
    public String phone;
    public List<ProtocolModel> protocols;

    /**
     * True while the input still shows the masked prefilled number, so requestCaptcha uses the
     * stored phone instead of the input text.
     */
    public boolean prefilled = false;
    public boolean phoneValid;
    public boolean protocolChecked;
    /**
     * Seconds left before another code can be requested; -1 means no countdown has started, and
     * refreshCaptchaButton then leaves the button text as it is.
     */
    public int countdown = -1;
    /**
     * Read by the protocol links so a click that arrives after teardown does not open a sheet.
     */
    public boolean destroyed;
    public boolean hidden = true;
    /**
     * Set when the user toggles the checkbox, and reset each time the fragment is shown again;
     * while it is set, an invalid number no longer unchecks the box.
     */
    public boolean userChecked = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mtf_fragment_input_phone, container, false);
        // Reset here because the teardown callbacks set it, and the view can be created again on
        // the same instance.
        destroyed = false;
        titleView = view.findViewById(R.id.mtf_tv_title);
        hintView = view.findViewById(R.id.mtf_tv_hint);
        phoneInput = view.findViewById(R.id.mtf_phone_input);
        clearButton = view.findViewById(R.id.mtf_phone_input_clear);
        protocolCheckBox = view.findViewById(R.id.mtf_radio_btn);
        protocolText = view.findViewById(R.id.mtf_protocol);
        permissionTitle = view.findViewById(R.id.mtf_permission_title);
        permissionPrompt = view.findViewById(R.id.mtf_permission_prompt);
        permissionScroll = view.findViewById(R.id.mtf_permission);
        captchaButton = view.findViewById(R.id.mtf_phone_get_captcha);
        ballImage = view.findViewById(R.id.image_view_ball);

        phoneInput.setOnFocusChangeListener((v, hasFocus) -> updateClearButton(v, hasFocus));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Smaller font for the hint, larger one once digits are entered
                if (s.length() == 0) {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(v -> clearPhone(v));
        captchaButton.setOnClickListener(v -> onCaptchaClick(v));
        protocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onProtocolChecked(buttonView, isChecked));

        // Applies the initial enabled state and alpha before any number or countdown exists.
        refreshCaptchaButton();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PhoneAuthView context = getPhoneHost();
        if (context == null) {
            return;
        }
        phone = context.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            // The number is shown masked, and phoneValid is set directly because the masked text
            // itself is never validated.
            phoneInput.setText(maskPhone(phone));
            prefilled = true;
            phoneValid = true;
            refreshCaptchaButton();
        }
        // The listener is attached after the masked text is set, so that text does not pass
        // through onPhoneTextChanged and clear prefilled or phoneValid.
        phoneInput.setTextCountListener((string, isPhone) -> onPhoneTextChanged(string, isPhone));

        final PhoneTemplateModel template = context.getPhoneTemplate();
        if (template != null) {
            String title = template.getTitle();
            // Fallback text when the template gives no title; the subtitle below follows the same
            // rule.
            if (title == null || title.length() == 0) {
                title = "确认手机号码";
            }
            titleView.setText(title);
            String subtitle = template.getSubtitle();
            if (subtitle == null || subtitle.length() == 0) {
                subtitle = "该手机号码将作为后续业务登录的账号";
            }
            hintView.setText(subtitle);

            // The floating image is shown only when the flag is on and both the image and its
            // target URL exist; otherwise it keeps its layout state.
            if (template.isShowFloatingBall() && template.getBallImg() != null && template.getBallUrl() != null) {
                Glide.with(view).load(template.getBallImg()).into(ballImage);
                ballImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionJumper.openUrl(InputPhoneFragment.this.getActivity(), template.getBallUrl());
                    }
                });
            }

            protocols = template.getProtocols();
        }

        if (protocols != null && protocols.size() > 0) {
            protocolCheckBox.setVisibility(View.VISIBLE);
            showProtocols(protocols);
            // Only the first forced protocol opens here; the others open one at a time from
            // onDismiss when the previous sheet closes.
            for (ProtocolModel protocol : protocols) {
                if (protocol.isForce()) {
                    showProtocolSheet(protocol);
                    break;
                }
            }
        } else {
            protocolCheckBox.setVisibility(View.GONE);
            protocolText.setVisibility(View.GONE);
        }

        PermissionModel permissions = null;
        if (template != null) {
            permissions = template.getPermissions();
        }
        if (permissions != null) {
            String title = permissions.getPrimary_prompt();
            if (!TextUtils.isEmpty(title)) {
                permissionTitle.setText(title);
            }
            String[] prompts = permissions.getSub_prompts();
            if (prompts != null && prompts.length > 0) {
                showPermissionPrompts(prompts);
            }
            // The permission area stays visible if it has either a title or at least one
            // sub-prompt, and is hidden only when it has neither.
            if (TextUtils.isEmpty(title) && (prompts == null || prompts.length <= 0)) {
                permissionScroll.setVisibility(View.GONE);
            } else {
                permissionScroll.setVisibility(View.VISIBLE);
            }
        } else {
            permissionScroll.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onDestroyView() {
        // The spans are anonymous inner classes that hold this fragment, so removing them and the
        // movement method keeps the TextView from referencing the fragment after its view is gone;
        // errors are swallowed so teardown still finishes.
        try {
            CharSequence string = protocolText.getText();
            if (string instanceof Spannable) {
                Spannable builder = (Spannable) string;
                ClickableSpan[] placeholderSpanArr = builder.getSpans(0, builder.length(), ClickableSpan.class);
                for (ClickableSpan clickableSpan : placeholderSpanArr) {
                    builder.removeSpan(clickableSpan);
                }
            }
            if (protocolText.getMovementMethod() != null) {
                protocolText.setMovementMethod(null);
            }
            protocolText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        destroyed = true;
    }

    // Called when a protocol sheet closes; opens the next protocol that must still be shown
    @Override
    public void onDismiss(DialogInterface dialog) {
        // showProtocolSheet clears the force flag, so each pass finds the next forced protocol in
        // list order, and the chain ends when none is left.
        if (protocols != null && protocols.size() > 0) {
            for (ProtocolModel model : protocols) {
                if (model.isForce()) {
                    showProtocolSheet(model);
                    break;
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug("InputPhoneFragment", "hidden=" + hidden);
        this.hidden = hidden;
        // On becoming visible, the button catches up with any countdown ticks that arrived while
        // hidden, and the user's checkbox choice stops protecting the box.
        if (!hidden) {
            refreshCaptchaButton();
            userChecked = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCaptchaButton();
    }

    @Override
    public void onTick(int seconds) {
        // The value is stored even while hidden, so the next refresh on show or resume reflects
        // the current count.
        countdown = seconds;
        if (!isVisibleToUser()) {
            return;
        }
        refreshCaptchaButton();
    }

    private void updateClearButton(View v, boolean hasFocus) {
        if (!hasFocus) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void clearPhone(View v) {
        phoneInput.setText("");
    }

    private void onCaptchaClick(View v) {
        requestCaptcha();
    }

    private void onProtocolChecked(CompoundButton buttonView, boolean isChecked) {
        protocolChecked = isChecked;
        userChecked = true;
    }

    private void onPhoneTextChanged(CharSequence string, boolean isPhone) {
        clearButton.setVisibility(string.length() > 0 ? View.VISIBLE : View.GONE);
        // A valid number replaces the prefilled one. An invalid entry unchecks the protocol box
        // only when the fragment is shown and the user has not toggled the box since it was last
        // shown.
        if (isPhone) {
            prefilled = false;
        } else if (!hidden && !userChecked) {
            protocolCheckBox.setChecked(false);
        }
        phoneValid = isPhone;
        refreshCaptchaButton();
    }

    public final void requestCaptcha() {
        String value = phoneInput.getEditableText().toString().trim();
        // When prefilled, the input holds masked text, so the stored phone is kept; otherwise the
        // trimmed input becomes the number to send.
        if (!prefilled) {
            phone = value;
            getPhoneHost().setLoading(prefilled);
        }
        if (!TextUtils.isEmpty(phone) && RegexUtils.isPhoneNumber(phone)) {
            // The host receives the number before the protocol check, so it is passed even when
            // the request then stops for an unchecked protocol.
            getPhoneHost().setCaptcha(phone);
            // The check applies only when the checkbox is visible, which happens only when the
            // template supplied protocols.
            if (protocolCheckBox.getVisibility() == View.VISIBLE && !protocolChecked) {
                ToastUtils.showCenterToast(getResources().getString(R.string.mtf_read_checked_protocol));
                return;
            }
            LoadingDialog2 dialog = LoadingDialog2.create();
            dialog.show(getActivity());
            // The loading dialog is dismissed on both the success and error paths; the error path
            // shows the server message.
            AuthApi.fetchSendCaptchaTemplate(getPhoneHost().getAreaCode(), phone, model -> onCaptchaResult(dialog, model), (errorCode, message, model) -> {
                dialog.dismiss();
                ToastUtils.showCenterToast(message);
            });
        } else {
            ToastUtils.showCenterToast(getResources().getString(R.string.mtf_phone_incorrect));
        }
    }

    private void onCaptchaResult(LoadingDialog2 dialog, SendCaptchaModel model) {
        dialog.dismiss();
        if (!isVisibleToUser()) {
            return;
        }
        // A null model counts as success. Any other failure shows the account notice built from
        // the model's note and account.
        if (model == null || model.isSuccess()) {
            getPhoneHost().onSendClick();
            getPhoneHost().setSendEnabled(false);

            // Reports the area code together with the value passed to setCaptcha earlier in
            // requestCaptcha.
            StatHelper.trackBindPhoneSuccess(getPhoneHost().getAreaCode(), getPhoneHost().getCaptcha());
        } else {
            showAccountNotice(model);
        }
    }

    // Hides the middle four digits of the number
    public final CharSequence maskPhone(String phone) {
        // Needs at least 7 characters, or substring throws. Example: "13812345678" →
        // "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Returns null when the fragment is not attached or the activity is not a PhoneAuthView;
     * callers in onViewCreated check for that.
     */
    public final PhoneAuthView getPhoneHost() {
        if (getActivity() != null && getActivity() instanceof PhoneAuthView) {
            return ((PhoneAuthView) getActivity());
        }
        return null;
    }

    /**
     * Builds the prompt followed by the protocol names separated by ", ", with each name a
     * colored, non-underlined link that opens its sheet.
     */
    public final void showProtocols(List<ProtocolModel> protocols) {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.mtf_authorization_prompt));
        final int color = getResources().getColor(R.color.mtf_color_5C8AFF);
        for (int i = 0; i < protocols.size(); i++) {
            final ProtocolModel protocol = protocols.get(i);
            builder.append(protocol.getName());
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (destroyed) {
                        return;
                    }
                    showProtocolSheet(protocol);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(color);
                    ds.drawableState = null;
                    ds.bgColor = 0;
                }
            }, builder.length() - protocol.getName().length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (i != protocols.size() - 1) {
                builder.append(", ");
            }
        }
        // The movement method is what makes the ClickableSpans respond to taps; a highlight color
        // of 0 removes the tap highlight.
        protocolText.setHighlightColor(0);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(builder);
    }

    /**
     * Each prompt becomes its own bulleted line. Example: prompts "a" and "bc" give "a\nbc\n" with
     * bullet spans over [0, 2) and [2, 5).
     */
    public final void showPermissionPrompts(String[] prompts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = 0;
        for (int i = 0; i < prompts.length; i++) {
            builder.append(prompts[i]);
            builder.append("\n");
            builder.setSpan(new BulletSpan(DeviceUtil.dpToPx(6.0F)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = builder.length();
        }
        permissionPrompt.setText(builder);
    }

    public final void showProtocolSheet(ProtocolModel protocol) {
        ProtocolBottomSheetFragment sheetFragment = new ProtocolBottomSheetFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", protocol.getName());
        arguments.putString("url", protocol.getUrl());
        sheetFragment.setArguments(arguments);
        // The URL doubles as the fragment tag; the title and URL arguments are read by the sheet
        // in onStart.
        sheetFragment.show(getChildFragmentManager(), protocol.getUrl());
        // Clearing the flag keeps onViewCreated and onDismiss from opening this protocol again.
        protocol.setForce(false);
    }

    public final void showAccountNotice(SendCaptchaModel model) {
        if (getActivity() != null) {
            new AccountHintDialog(getActivity(), model.getNote(), model.getAccount(), new AccountHintDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    // Closing the notice clears the number through the clear button's handler and
                    // unchecks the protocol box, so the user must enter and accept again.
                    clearButton.performClick();
                    protocolCheckBox.setChecked(false);
                }
            }).show();
        }
    }

    public final void refreshCaptchaButton() {
        if (!isVisibleToUser()) {
            return;
        }
        // Enabled only for a valid number and no running countdown. Example: with countdown at 42
        // the button is disabled at half alpha and reads the get-again text plus " (42s)"; at 0 it
        // reads the plain get-again text and is enabled if the number is valid.
        boolean captchaEnabled = phoneValid && countdown <= 0;
        captchaButton.setEnabled(captchaEnabled);
        captchaButton.setAlpha(captchaEnabled ? 1f : 0.5f);
        if (countdown > 0) {
            captchaButton.setText(getResources().getText(R.string.mtf_get_again) + " (" + countdown + "s)");
        } else if (countdown == 0) {
            captchaButton.setText(getResources().getText(R.string.mtf_get_again));
        }
    }

}
