/*
 * Shows the third-party platform login screen in the full-screen flow. It reports an entry event
 * with the reason and condition given to newInstance, then builds the platform list from the
 * activity's shared LoginSession and the activity-scoped rule view model. When both a selected
 * platform and a last-login record exist, it shows that platform's icon and nickname and swaps the
 * title and subtitle. The rule view model's agreement state goes into each analytics report. The
 * top bar's back button either clears the host navigator's stack or finishes the activity; key
 * presses passed to onKeyDown are only logged.
 */
package com.renvozo.library.account.activity.login.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity;
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment;
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel;
import com.renvozo.library.account.activity.viewmodel.LoginSessionViewModel;
import com.renvozo.library.account.analytics.ScreenName;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.fragment.MeltaZaBaseFragment;
import com.renvozo.library.account.widget.AccountCustomSubTitleTextView;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;

import account.access.AccountAccessPage;
import account.access.AccountAnalytics;
import account.network.AccountStatistics;
import app.account.ui.AccountUserStore;
import app.base.util.view.display.DensityUtils;
import app.login.navigation.FragmentNavigator;
import app.login.navigation.KeyEventHandler;
import app.login.platform.PlatformListView;

/**
 * 第三方登录fragment
 */
public class PlatformLoginFragment extends MeltaZaBaseFragment implements KeyEventHandler {

    public MeltaZaRuleViewModel ruleViewModel;

    /**
     * The arguments go into the fragment's Bundle, so they survive when the system recreates the
     * fragment.
     */
    public static PlatformLoginFragment newInstance(String reason, String thirdCondition) {
        PlatformLoginFragment fragment = new PlatformLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reason", reason);
        bundle.putString("thirdCondition", thirdCondition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The empty defaults apply only when there is no arguments bundle; if a bundle exists but
        // lacks a key, getString returns null.
        String reason = "";
        String thirdCondition = "";
        if (bundle != null) {
            reason = bundle.getString("reason");
            thirdCondition = bundle.getString("thirdCondition");
        }
        // Reported from onCreate, so it fires again whenever the fragment is recreated.
        AccountStatistics.reportEvent(getActivity(), SceneType.FULL_SCREEN, "2", null, "C2A1L0", null, reason, thirdCondition);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meltaza_platform_login_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back events are logged for every key code received. Returning false leaves the key
        // unconsumed, so the caller still handles it. ruleViewModel is only assigned in
        // onViewCreated.
        AccountStatistics.reportEventBasic(getActivity(), SceneType.FULL_SCREEN, "2", "2", "C2A2L8");
        AccountAnalytics.reportFullClick(ScreenName.PLATFORM, "back", ruleViewModel.isAgreed(), null, null, null);
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activity scope means this scene update and the agreement state are shared with every
        // user of this view model in the same activity.
        ruleViewModel = new ViewModelProvider(requireActivity()).get(MeltaZaRuleViewModel.class);
        ruleViewModel.updateScene(SceneType.FULL_SCREEN, 2);

        TextView nickNameView = view.findViewById(R.id.tv_nick_name);
        MeltaZaNewTopBar myTopBar = view.findViewById(R.id.meltaza_login_top_bar);
        TextView topTitleTv = view.findViewById(R.id.meltaza_login_top_title);

        myTopBar.setOnBackClickListener(this::onBackClicked);
        myTopBar.setOnRightTitleClickListener(this::onHelpClicked);
        ImageView lastLoginIconView = view.findViewById(R.id.iv_last_login_platform);
        LinearLayout otherPlatforms = view.findViewById(R.id.other_platforms);
        // The activity-scoped session goes to the platform list.
        LoginSessionViewModel vm = new ViewModelProvider(requireActivity()).get(LoginSessionViewModel.class);

        // getSelectedPlatform is read from this helper after populatePlatforms has run.
        PlatformListView helper = new PlatformListView(requireActivity(), this, otherPlatforms,
                ruleViewModel, vm.getLoginSession());
        helper.populatePlatforms(0, null);
        // The last login's platform and nickname show, and the title and subtitle change, only
        // when a previous login account exists.
        MeltaZaUserHistoryBean lastLogin = AccountUserStore.getLastLoginHistory();
        if (helper.getSelectedPlatform() != null && lastLogin != null) {
            MeltaZaPlatform.setImageResource(helper.getSelectedPlatform(), lastLoginIconView);
            nickNameView.setText(lastLogin.getScreen_name());
            topTitleTv.setText(getString(R.string.meltaza_last_login_account_tip));
            // dp2px turns 24dp into pixels, which is why the unit is COMPLEX_UNIT_PX and not SP.
            topTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(24.0F));
            ((AccountCustomSubTitleTextView) view.findViewById(R.id.meltaza_login_top_content)).setText(getString(R.string.meltaza_login_history_subtitle));

        }

        // The child fragment manager is used because the rule container sits inside this
        // fragment's own view.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_agree_rule_content, new AccountAgreeRuleFragment())
                .commitAllowingStateLoss();

        AccountAccessPage page = new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.PLATFORM);
        page.setAgreed(ruleViewModel.isAgreed());
        AccountAnalytics.reportAccountView(page);
    }


    private void onBackClicked(View view) {
        AccountStatistics.reportEventBasic(getActivity(), SceneType.FULL_SCREEN, "2", "2", "C2A2L8");
        FragmentNavigator host = getSdkHost();
        // clearStack is used only when a navigator host exists and holds this fragment; with no
        // host, or when this fragment is not in it, the whole activity finishes.
        if (host != null && host.containsFragment(this)) {
            host.clearStack();
        } else {
            finishActivity();
        }
        AccountAnalytics.reportFullClick(ScreenName.PLATFORM, "back", ruleViewModel.isAgreed(), null, null, null);
    }

    private void onHelpClicked(View view) {
        AccountAnalytics.reportFullClick(ScreenName.PLATFORM, "help", ruleViewModel.isAgreed(), null, null, null);
        MeltaZaHelpCenterActivity.start(view.getContext(), 7);
    }

    @Override
    public int getDefaultLayoutId() {
        return 2;
    }
}
