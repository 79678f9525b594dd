/*
 * Lets a user register with a phone number and password on a full-screen screen. readInputs copies
 * the area code, number and password from the three input views into fields, and it runs on every
 * text change to set the register button's state. A register tap checks the phone, the password
 * and the network, then goes through ruleViewModel.requireLogin. It asks the login view model
 * whether the password is strong, then requests an SMS code. On success the inputs go to the phone
 * verification screen; on failure the view model's handler can ask for a captcha, whose signed
 * value retries the SMS request. The area code comes back from the picker screen through
 * onActivityResult with request code 17, and onResume re-applies the phone input filter when that
 * code changes.
 */
package com.renvozo.library.account.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity;
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment;
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment;
import com.renvozo.library.account.activity.verify.MeltaZaVerifyPhoneActivity;
import com.renvozo.library.account.activity.viewmodel.LoginSessionViewModel;
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel;
import com.renvozo.library.account.activity.viewmodel.PhoneRegisterViewModel;
import com.renvozo.library.account.analytics.ScreenName;
import com.renvozo.library.account.bean.AccountApiResult;
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean;
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.UI;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.util.login.LoginSession;
import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.MeltaZaClearEditText;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

import account.access.AccountAccessPage;
import account.access.AccountAnalytics;
import account.dialog2.PasswordLengthFilter;
import account.network.AccountStatistics;
import app.account.ui.KeyboardUtils;
import app.login.helper.AccountAppealHelper;
import app.login.helper.AccountInputChecker;

import kotlin.Unit;

/**
 * The type argument ties getLoginViewModelClass to getLoginViewModel, so the password-strength and
 * SMS requests go through a PhoneRegisterViewModel.
 */
public class MeltaZaRegisterPhoneActivity extends MeltaZaLoginBaseActivity<PhoneRegisterViewModel>
        implements View.OnClickListener {
    public TextView areaCodeView;
    public MeltaZaClearEditText phoneNumEdit;
    public MeltaZaClearEditText passwordEdit;
    public AccountCustomButton registerButton;
    public MeltaZaRuleViewModel ruleViewModel;
    /** 最近一次用户选择的区号 */
    public String lastAreaCode;
    /**
     * readInputs refreshes these from the views; onActivityResult also sets areaCode directly.
     */
    public String areaCode;
    public String phoneNum;
    /**
     * Static, so every instance of this class shares one value; readInputs overwrites it from
     * passwordEdit each time it runs.
     */
    public static String password;

    public static void start(Context context, @NonNull LoginSession session) {
        Intent intent = new Intent(context, MeltaZaRegisterPhoneActivity.class);
        // The session goes into the intent as a copy in FULL_SCREEN mode, so the new screen sees
        // FULL_SCREEN.
        intent.putExtra("login_session", session.copyWithUi(UI.FULL_SCREEN));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no calling task to join.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MeltaZaLog.getDebugLevel() == MeltaZaLog.DebugLevel.NONE) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays, and it is
            // only set when the debug level is NONE.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        ruleViewModel = new ViewModelProvider(this).get(MeltaZaRuleViewModel.class);
        // Scene code 6 must match getSceneCode.
        ruleViewModel.updateScene(SceneType.FULL_SCREEN, 6);
        setContentView(R.layout.meltaza_register_phone_activity);

        initView();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the same event code as the top bar's back button, so both ways back are reported
        // alike.
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "1", "2", "C1A2L1S3");
    }

    public int getSceneCode() {
        return 6;
    }

    public int getThirdPartyLogin() {
        return 1;
    }

    @NonNull
    @Override
    public Class<PhoneRegisterViewModel> getLoginViewModelClass() {
        return PhoneRegisterViewModel.class;
    }

    @Override
    public void onResume() {
        super.onResume();
        //校验与用户选择的区号不一致，只校验区号不同，同一区号下的手机号不校验是否有改变
        boolean checkFieldOnResult = (lastAreaCode != null && (areaCode == null || areaCode.equals(lastAreaCode)));
        if (checkFieldOnResult) {
            return;
        }
        lastAreaCode = areaCode;
        AccountInputChecker.setPhoneInputFilter(this, areaCode, phoneNumEdit);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard each time the screen stops, for example when the picker or
        // verification screen covers it.
        KeyboardUtils.hideKeyboard(this);
    }

    public void initView() {
        Intent intent = getIntent();
        LoginSession session = intent.getParcelableExtra("login_session");
        // Without a session in the intent there is nothing to run the flow with, so the screen
        // closes before any view is wired up.
        if (session == null) {
            finish();
            return;
        }
        // Stored in the activity-scoped LoginSessionViewModel, so anything that gets that view
        // model from this activity sees the same session.
        new ViewModelProvider(this).get(LoginSessionViewModel.class).loginSession = session;
        AccountStatistics.reportFullScreen(this, "1", session.getLoginSource(), "C1A1L1");
        MeltaZaNewTopBar topBar = findViewById(R.id.meltaza_login_top_bar);
        areaCodeView = findViewById(R.id.tv_register_phone_areacode);
        phoneNumEdit = findViewById(R.id.et_register_phone_num);
        passwordEdit = findViewById(R.id.et_register_password);
        CheckBox psdOpenOrNotCheckBox = findViewById(R.id.iv_register_password);
        registerButton = findViewById(R.id.btn_register);
        phoneNumEdit.setFocusable(true);
        phoneNumEdit.setFocusableInTouchMode(true);
        phoneNumEdit.requestFocus();
        // The password starts empty; the text watchers are only added at the end of initView, so
        // this does not trigger them.
        passwordEdit.setText("");
        // Password input is passed through PasswordLengthFilter with 16.
        passwordEdit.setFilters(new InputFilter[]{new PasswordLengthFilter(this, 16, true)});
        phoneNumEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        // IME "next" on the phone field moves focus to the password field, and returning true
        // consumes the action.
        phoneNumEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                passwordEdit.requestFocus();
                return true;
            }
            return false;
        });

        passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(this);
                return true;
            }
            return false;
        });

        // Posted so it runs after the views are laid out; if the phone field already has text,
        // focus moves from the phone field (requested above) to the password field.
        passwordEdit.post(() -> {
            if (phoneNumEdit.getText().length() > 0) {
                passwordEdit.requestFocus();
            }
        });

        // commitAllowingStateLoss lets the transaction run even after state was saved, but this
        // fragment change may then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_agree_rule_content, new AccountAgreeRuleFragment())
                .commitAllowingStateLoss();

        AccountPlatformExpandableFragment expandableFragment = AccountPlatformExpandableFragment.Companion.newInstance(session);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fly_platform_login, expandableFragment)
                .commitAllowingStateLoss();
        // Logs the same event as onBackPressed, then finishes directly without going through
        // super.onBackPressed.
        topBar.setOnBackClickListener(v -> {
            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "1", "2", "C1A2L1S3");
            finish();
        });

        topBar.setOnRightTitleClickListener(v -> MeltaZaHelpCenterActivity.start(this, 3));
        // Opens phone login with the same session and does not finish this screen, so it stays in
        // the back stack.
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "1", "2", "C1A2L1S4");
             MeltaZaLoginPhoneActivity.start(this,session);
        });
        areaCodeView.setOnClickListener(this);
        psdOpenOrNotCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> AccountInputChecker.setPasswordVisible(this, isChecked, passwordEdit));
        registerButton.setOnClickListener(this);
        // Sets the button state once for the initial inputs, because the watchers are not attached
        // yet.
        updateRegisterButton();
        addTextWatchers();

        // The page view records whether the rules were agreed at the moment the screen was built.
        AccountAccessPage page = new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.PHONE_REGISTER);
        page.setAgreed(ruleViewModel.isAgreed());
        AccountAnalytics.reportAccountView(page);
    }

    public void addTextWatchers() {
        phoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
                // updateRegisterButton has just refreshed phoneNum and password through
                // readInputs. Clearing the password here fires the password watcher, which runs
                // updateRegisterButton again.
                if (TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
                    //手机号清空后同时清空密码
                    passwordEdit.setText("");
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used by openAreaCodePicker; any other result, or a cancelled
        // pick, leaves the area code unchanged.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            if (data != null) {
                MeltaZaMobileCodeBean bean = (MeltaZaMobileCodeBean) data.getSerializableExtra("MOBILE_CODE_BEAN");
                if (bean != null) {
                    try {
                        String mobileCode = bean.getCode();
                        // Shown with a "+" prefix that readInputs strips again: "+86" becomes
                        // "86". If getCode or setText throws, the error is logged and areaCode
                        // keeps its old value.
                        areaCodeView.setText("+" + mobileCode);
                        areaCode = mobileCode;
                    } catch (Exception e) {
                        MeltaZaLog.error(e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_register_phone_areacode) {
            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "1", "2", "C1A2L1S2");
            openAreaCodePicker();
        } else if (id == R.id.btn_register) {
            onRegisterClick();
        }
    }

    public void updateRegisterButton() {
        readInputs();
        // The button is enabled through notifyResult only when all three trimmed inputs are
        // non-empty. Example: a password of "   " trims to "" and leaves the button disabled.
        AccountInputChecker.notifyResult((!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)), registerButton);
    }

    public void onRegisterClick() {
        hideKeyboard();
        readInputs();
        // The checks short-circuit in order: phone, then password, then network. Only when all
        // three pass does requireLogin receive the registerAccount callback.
        if (AccountInputChecker.checkPhone(this, areaCode, phoneNum) && AccountInputChecker.checkPassword(this, password, false) && AccountAppealHelper.checkNetwork(this, true)) {
            ruleViewModel.requireLogin(this, () -> registerAccount());
        }
    }

    /**
     * Returns Unit because it is handed to a Kotlin function type. The loading dialog shown here
     * stays up through the SMS request on success; it is dismissed here only when the password
     * check fails.
     */
    private Unit registerAccount() {
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "1", "2", "C1A2L1S1");
        showLoadingDialog();
        getLoginViewModel().requestIsPasswordStrong(password).observe(this, response -> {
            if (response.isSuccess()) {
                requestCaptcha(null, null);
            } else {
                dismissLoadingDialog();
                AccountApiResult.MetaBean meta = response.getMeta();
                getLoginViewModel().showErrorMessage(this, meta.getMsg());
            }
        });
        return Unit.INSTANCE;
    }

    /**
     * The first call passes a null captcha and null view; onCaptchaResult calls it again with a
     * signed captcha and the view the handler supplied.
     */
    public final void requestCaptcha(String captcha, ImageView captchaView) {
        getLoginViewModel().requestSmsCode(areaCode, phoneNum, captcha).observe(this, response ->
                handleRegisterResult(captchaView, response));
    }

    /**
     * The loading dialog is dismissed for both outcomes before branching.
     */
    private void handleRegisterResult(ImageView captchaView, AccountApiResult r) {
        dismissLoadingDialog();
        if (r.isSuccess()) {
            phoneNumEdit.clearFocus();
            passwordEdit.clearFocus();
            MeltaZaVerifyPhoneDataBean data = new MeltaZaVerifyPhoneDataBean();
            data.setFrom(1);
            data.setPhoneCC(areaCode);
            data.setPhoneNum(phoneNum);
            // The verification screen receives the number, area code and password together, with
            // from set to 1.
            data.setPwd(password);
            // Request code -1: a plain start, this screen reads no result from it.
            MeltaZaVerifyPhoneActivity.Companion.start(this, -1, data);
        } else {
            // On failure the view model's handler gets the area code, number and captcha view, and
            // may call onCaptchaResult with a new captcha entry.
            getLoginViewModel().handleResultWithPhoneNumber(this, r.getMeta(), areaCode, phoneNum, captchaView,
                    (captcha, view) -> onCaptchaResult(captcha, view));
        }
    }

    private Unit onCaptchaResult(String captcha, ImageView captchaView) {
        // The captcha is signed before it is resent, and the same captchaView is passed on so a
        // later failure can reuse it.
        String encodeCaptcha = AccountAppealHelper.buildSignature(captcha);
        requestCaptcha(encodeCaptcha, captchaView);
        return Unit.INSTANCE;
    }

    public void readInputs() {
        // The "+" shown in the view is removed before trimming: "+86 " becomes "86".
        areaCode = areaCodeView.getText().toString().replace("+", "").trim();
        phoneNum = phoneNumEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
    }

    public void openAreaCodePicker() {
        Intent intent = new Intent(MeltaZaRegisterPhoneActivity.this,
                MeltaZaMobilePhoneCodeActivity.class);
        // The chosen code comes back in onActivityResult under request code 17.
        startActivityForResult(intent, 17);
    }
}
