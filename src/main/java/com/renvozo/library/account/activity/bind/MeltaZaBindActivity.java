/*
 * Runs the full-screen phone flows, which bind, verify, change or unbind a number, in the mode
 * given by BindUIMode. onCreate gets a MeltaZaSmsBindViewModel from the custom factory, sets the
 * texts and top bar for the mode and shows the SMS input fragment. A value on the verify-phone
 * LiveData then swaps in the code verify fragment, and a bind failure swaps the input fragment
 * back. The back key and the top-bar clicks first go through handleKeyDown, where the fragment may
 * consume the key or the verify step falls back to input. Then handleBackPress picks between a
 * plain back, finishing through the view model, or finishOrJumpToPlatform. A successful result for
 * request 20 finishes with a change-phone result, unbinds, or passes the result back.
 */
package com.renvozo.library.account.activity.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity;
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsInputFragment;
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsVerifyFragment;
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsBindViewModel;
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel;
import com.renvozo.library.account.analytics.ScreenName;
import com.renvozo.library.account.bean.MeltaZaBindDataBean;
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean;
import com.renvozo.library.account.common.enums.BindUIMode;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

import account.activity.AccountActivityStack;
import app.login.navigation.KeyEventHandler;
import account.access.AccountAccessPage;
import account.access.AccountAnalytics;
import account.network.AccountStatistics;
import app.account.ui.AccountUiConfig;
import app.account.ui.KeyboardUtils;

public class MeltaZaBindActivity extends BaseAccountLoginRegisterActivity {
    /**
     * Set in onCreate before initViews and switchContentFragment run, and both of those use it.
     */
    public MeltaZaSmsBindViewModel viewModel;
    /**
     * Assigned in initViews. switchContentFragment writes to it, so initViews must run before the
     * first switch.
     */
    public TextView contentView;
    public MeltaZaNewTopBar topBar;

    /**
     * @param sourceActivity 源Activity的Context
     * @return 用来启动 MeltaZaBindActivity 的Intent
     */
    public static Intent createIntentWithData(@NonNull Context sourceActivity,
                                              @NonNull BindUIMode mode,
                                              MeltaZaBindDataBean dataBean,
                                              String meltaZaHandleCode,
                                              boolean isBackEnable,
                                              boolean showUnbindOldPhone) {
        // Builds on createIntent, which sets the mode and handle code, and adds the bind data and
        // the two flags. Only back_enabled is read in this class, in handleBackPress.
        Intent intent = createIntent(sourceActivity, mode, meltaZaHandleCode);
        intent.putExtra("bind_data", dataBean);
        intent.putExtra("back_enabled", isBackEnable);
        intent.putExtra("show_unbind_old_phone", showUnbindOldPhone);
        return intent;
    }

    /**
     * @param sourceActivity 源Activity的Context
     * @return 用来启动 MeltaZaBindActivity 的Intent
     */
    public static Intent createIntent(@NonNull Context sourceActivity,
                                      @NonNull BindUIMode mode,
                                      String meltaZaHandleCode) {
        Intent intent = new Intent(sourceActivity, MeltaZaBindActivity.class);
        intent.putExtra("UiMode", mode);
        intent.putExtra("handle_code", meltaZaHandleCode);
        return intent;
    }

    @Override
    public int getBindType() {
        // Lets the base class onBindSuccess act on bind-scene events for this screen.
        return 11;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_login_bind_full_screen_activity);

        // The cast holds only because the factory below returns MeltaZaSmsBindViewModel when
        // MeltaZaSmsViewModel is requested.
        viewModel = (MeltaZaSmsBindViewModel) new ViewModelProvider(this).get(MeltaZaSmsViewModel.class);
        // Called before the mode and bind data are read below.
        viewModel.handleLoginSession(this, null);

        BindUIMode uiMode = viewModel.getUiMode();
        initViews(uiMode);

        if (viewModel.isDefaultBindMode()) {
            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "12", "1", "C12A1L1");
        }
        // Starts on the phone input step, which needs contentView and topBar from initViews.
        switchContentFragment(null);

        // Both the bind modes report SMS_BIND, with the login-process flag true only when the bind
        // data carries login data. The other three modes map to their own screens, and any other
        // mode reports no view.
        if (BindUIMode.CANCEL_AND_BIND == viewModel.getUiMode() || BindUIMode.IGNORE_AND_BIND == uiMode) {
            AccountAccessPage accessPage = new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_BIND);
            accessPage.setLoginProcess(viewModel.getBindData().getLoginData() != null);
            AccountAnalytics.INSTANCE.reportAccountView(accessPage);
        } else {
            if (BindUIMode.UNBIND_PHONE == uiMode) {
                AccountAnalytics.INSTANCE.reportAccountView(new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_UNBIND));
            } else if (BindUIMode.VERIFY_BIND_PHONE == uiMode) {
                AccountAnalytics.INSTANCE.reportAccountView(new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_VERIFY_PHONE));
            } else if (BindUIMode.CHANGE_PHONE == uiMode) {
                AccountAnalytics.INSTANCE.reportAccountView(new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_CHANGE_PHONE));
            }
        }
    }

    public void initViews(BindUIMode uiMode) {
        TextView titleView = findViewById(R.id.meltaza_login_top_title);
        contentView = findViewById(R.id.meltaza_login_top_content);
        topBar = findViewById(R.id.meltaza_login_top_bar);

        // Modes not named here keep the title set in the layout.
        if (uiMode == BindUIMode.UNBIND_PHONE || uiMode == BindUIMode.VERIFY_BIND_PHONE) {
            titleView.setText(R.string.account_sdk_verify_login_phone);
        } else if (uiMode == BindUIMode.CHANGE_PHONE) {
            titleView.setText(R.string.account_sdk_setting_login_phone);
        }

        // One listener serves the back button, the right button and the view model, so every such
        // click runs handleTopBarClick with the mode fixed at setup.
        View.OnClickListener listener = v -> handleTopBarClick(uiMode, v);
        viewModel.setOnClickListener(listener);
        topBar.setOnBackClickListener(listener);
        topBar.setOnRightBtnClickListener(listener);

        // Both observers are tied to this activity's lifecycle, so they stop once it is destroyed.
        viewModel.getVerifyPhoneLiveData().observe(this,
                meltaZaVerifyPhoneDataBean -> switchContentFragment(meltaZaVerifyPhoneDataBean));
        viewModel.getBindFailLiveData().observe(this, integer -> onStatusChanged(integer));
    }

    private void handleTopBarClick(BindUIMode uiMode, View v) {
        // 拦截关闭按键
        if (handleKeyDown(KeyEvent.KEYCODE_BACK, null)) {
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        // false marks a top-bar tap and not the back key, so in IGNORE_AND_BIND mode the plain
        // back branch is skipped and finishOrJumpToPlatform always runs.
        handleBackPress(false);

        if (uiMode == BindUIMode.CANCEL_AND_BIND) {
            AccountStatistics.reportEventBasic(MeltaZaBindActivity.this, SceneType.FULL_SCREEN, "12", "2", "C12A2L1S3");
        } else if (uiMode == BindUIMode.IGNORE_AND_BIND) {
            AccountStatistics.reportEventBasic(MeltaZaBindActivity.this, SceneType.FULL_SCREEN, "12", "2", "C12A2L1S4");
        }
    }

    private void onStatusChanged(Integer code) {
        // The code is not used, so any failure just returns to the phone input step.
        switchContentFragment(null);
    }

    public final void handleBackPress(boolean isPressBackKey) {
        // Defaults to false when the launching intent did not set the flag.
        boolean isBackEnabled = getIntent().getBooleanExtra("back_enabled", false);
        switch (viewModel.getUiMode()) {
            case CANCEL_AND_BIND:
                // A plain back happens only with exactly two activities of type 11 and back
                // enabled, and otherwise the view model finishes. For example, back_enabled true
                // with a count of 1 calls finishWithResult(this, false).
                if (AccountActivityStack.countOfType(this, 11) == 2 && isBackEnabled) {
                    super.onBackPressed();
                    return;
                }

                viewModel.finishWithResult(this, !isBackEnabled);
                return;
            case IGNORE_AND_BIND:
                // Unlike CANCEL_AND_BIND, this plain back also needs the real back key, so top-bar
                // taps never take it.
                if (isPressBackKey && AccountActivityStack.countOfType(this, 11) == 2 && isBackEnabled) {
                    super.onBackPressed();
                    return;
                }

                viewModel.finishOrJumpToPlatform(this);
                return;
            // All other modes go straight back.
            default:
                super.onBackPressed();
                break;
        }
    }

    public final boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Reads the fragment now in the container, not fragmentStack, which this class never
        // fills.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof KeyEventHandler && ((KeyEventHandler) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        // Reached only when the fragment did not consume the key.
        if (fragment instanceof NewMeltaZaSmsVerifyFragment) {
            // 切换到输入手机号码
            switchContentFragment(null);
            return true;
        }
        return false;
    }

    public final void switchContentFragment(MeltaZaVerifyPhoneDataBean bean) {
        Fragment contentFragment;
        if (bean == null) {
            // Sending is turned back on each time the input step is shown, including after a bind
            // failure.
            viewModel.setSendEnabled(true);
            contentFragment = NewMeltaZaSmsInputFragment.newInstance();

            BindUIMode uiMode = viewModel.getUiMode();
            if (uiMode == BindUIMode.UNBIND_PHONE || uiMode == BindUIMode.VERIFY_BIND_PHONE) {
                contentView.setText(R.string.account_sdk_verify_through_the_login_phone_number);
            } else if (uiMode == BindUIMode.CHANGE_PHONE) {
                contentView.setText(R.string.account_sdk_setting_no_registered_phone);
            } else {
                contentView.setText(R.string.meltaza_bind_phone_second_tilte);
            }

            // Only IGNORE_AND_BIND swaps the back button for a close icon, and other modes leave
            // the top bar as it was.
            if (uiMode == BindUIMode.IGNORE_AND_BIND) {
                topBar.setButtonVisibility(View.GONE, View.VISIBLE);
                topBar.setRightImageResource(AccountUiConfig.getCloseIconRes());
            }
        } else {
            contentFragment = NewMeltaZaSmsVerifyFragment.newInstance();
            // Clears any tip left over from the input step.
            viewModel.getTipLiveData().setValue("");
            // Fills the message with the country code and phone string from the bean.
            contentView.setText(getString(R.string.accoun_verification_code_sent_via_sms,
                    bean.getPhoneCC() , bean.getPhoneEncode()));
            AccountStatistics.reportEventBasic(MeltaZaBindActivity.this, SceneType.FULL_SCREEN, "4", "1", "C12A1L2");

            // The verify step always shows the back button and hides the right button, whatever
            // the mode.
            topBar.setButtonVisibility(View.VISIBLE, View.GONE);
        }

        // replace without addToBackStack means system back never pops these fragments, and steps
        // go back only through handleKeyDown. commitAllowingStateLoss lets LiveData callbacks
        // switch steps after state is saved, but such a change can be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, contentFragment)
                .commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Replaces the activity's default factory, so the ViewModelProvider in onCreate gets the
        // bind subclass.
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Only MeltaZaSmsViewModel is replaced. Every other class falls back to the
                // standard AndroidViewModelFactory.
                if (modelClass == MeltaZaSmsViewModel.class) {
                    return (T) new MeltaZaSmsBindViewModel(getApplication());
                }
                return ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(modelClass);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20 with RESULT_OK is handled, and the base call already forwarded every
        // result to the top of fragmentStack, if there is one.
        if (20 == requestCode && Activity.RESULT_OK == resultCode) {
            boolean verifiedAndUnderReview = false;
            String newPhoneCC = null;
            String newPhone = null;
            // getStringExtra may return null, which TextUtils.isEmpty treats like the empty
            // string.
            String changePhoneToken = "";

            if (data != null) {
                verifiedAndUnderReview = data.getBooleanExtra("is_under_review", false);
                changePhoneToken = data.getStringExtra("account_notice_code");
                newPhoneCC = data.getStringExtra("phone_cc");
                newPhone = data.getStringExtra("phone");
            }
            // An under-review flag or a non-empty token takes the change-phone path. Without them,
            // UNBIND_PHONE unbinds, and other modes return this activity's own launching intent as
            // the result.
            if (verifiedAndUnderReview || !TextUtils.isEmpty(changePhoneToken)) {
                viewModel.finishWithChangePhoneResult(this, verifiedAndUnderReview, changePhoneToken, newPhoneCC, newPhone);
            } else {
                if (BindUIMode.UNBIND_PHONE == viewModel.getUiMode()) {
                    viewModel.unbindPhone(this, null, "");
                } else {
                    setResult(resultCode, getIntent());
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The event below is still reported after handleBackPress, even when the activity has
        // already been told to finish.
        handleBackPress(true);

        if (viewModel.isDefaultBindMode()) {
            AccountStatistics.reportEventBasic(MeltaZaBindActivity.this, SceneType.FULL_SCREEN, "12", "2", "C12A2L1S6");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When handleKeyDown consumes the back key, onBackPressed never runs for it. Other keys,
        // and a back key it does not consume, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
