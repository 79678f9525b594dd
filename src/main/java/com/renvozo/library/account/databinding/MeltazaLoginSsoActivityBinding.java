/*
 * Holds direct references to the nine views of the SSO login screen. No bindable values are
 * declared, so the subclass only finds views and has nothing to write into them.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MeltazaLoginSsoActivityBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.renvozo.library.account.widget.MeltaZaNewTopBar topBar;
    @NonNull
    public final com.renvozo.library.account.widget.AccountCustomButton loginSsoButton;
    /**
     * Container found through the fragment_agree_rule_content id.
     */
    @NonNull
    public final android.widget.FrameLayout agreeRuleContent;
    @NonNull
    public final android.widget.ImageView loginPicView;
    /**
     * Filled from the slot mapped to iv_slogan_bg.
     */
    @NonNull
    public final android.widget.ImageView sloganBgView;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final com.renvozo.library.account.widget.AccountNoticeContentTextView loginNameView;
    @NonNull
    public final com.renvozo.library.account.widget.AccountCustomCancelButton loginSwitchButton;
    /**
     * Found through the tv_sub_title id.
     */
    @NonNull
    public final com.renvozo.library.account.widget.AccountCustomSubTitleTextView subTitleView;

    /**
     * Stores each view as given. The subclass supplies them from the slots its viewIdMap assigns,
     * for example loginSsoButton from the btn_login_sso slot and contentLayout from the
     * lly_content slot.
     */
    public MeltazaLoginSsoActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.renvozo.library.account.widget.MeltaZaNewTopBar topBar
            , com.renvozo.library.account.widget.AccountCustomButton loginSsoButton
            , android.widget.FrameLayout agreeRuleContent
            , android.widget.ImageView loginPicView
            , android.widget.ImageView sloganBgView
            , android.widget.LinearLayout contentLayout
            , com.renvozo.library.account.widget.AccountNoticeContentTextView loginNameView
            , com.renvozo.library.account.widget.AccountCustomCancelButton loginSwitchButton
            , com.renvozo.library.account.widget.AccountCustomSubTitleTextView subTitleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topBar = topBar;
        this.loginSsoButton = loginSsoButton;
        this.agreeRuleContent = agreeRuleContent;
        this.loginPicView = loginPicView;
        this.sloganBgView = sloganBgView;
        this.contentLayout = contentLayout;
        this.loginNameView = loginNameView;
        this.loginSwitchButton = loginSwitchButton;
        this.subTitleView = subTitleView;
    }
}
