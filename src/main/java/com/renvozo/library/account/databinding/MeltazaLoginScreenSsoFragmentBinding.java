package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

/**
 * Base binding of meltaza_login_screen_sso_fragment: the half-screen SSO login page with its title
 * bar, the sibling app's avatar, the masked account name, the title naming the app, the SSO login
 * button and the switch to another login way.
 */
public abstract class MeltazaLoginScreenSsoFragmentBinding extends ViewDataBinding {
    @NonNull
    public final AccountHalfScreenTitleView titleView;
    @NonNull
    public final ImageView loginPic;
    @NonNull
    public final TextView agreeRuleContent;
    @NonNull
    public final TextView ssoTitle;
    @NonNull
    public final AccountCustomButton ssoLoginButton;
    @NonNull
    public final TextView switchLoginView;

    protected MeltazaLoginScreenSsoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AccountHalfScreenTitleView titleView, ImageView loginPic, TextView agreeRuleContent, TextView ssoTitle,
            AccountCustomButton ssoLoginButton, TextView switchLoginView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.loginPic = loginPic;
        this.agreeRuleContent = agreeRuleContent;
        this.ssoTitle = ssoTitle;
        this.ssoLoginButton = ssoLoginButton;
        this.switchLoginView = switchLoginView;
    }
}
