/*
 * Holds typed references to the views of an email login screen. These are the slogan background
 * and slogan view, top bar, email and password inputs, the password checkbox, login and register
 * buttons, and frame containers for platform login and agreement content. The subclass passes the
 * views in through the constructor, which stores them in final fields after the base class records
 * the root and the observed field count. Callers then use these fields instead of id lookups.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountCustomPressedTextView;
import com.renvozo.library.account.widget.MeltaZaClearEditText;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

public abstract class MeltazaLoginEmailActivityBinding extends ViewDataBinding {
    // views
    @NonNull
    public final CheckBox ivLoginEmailPassword;
    @NonNull
    public final MeltaZaClearEditText etLoginEmail;
    @NonNull
    public final MeltaZaClearEditText etLoginEmailPassword;
    @NonNull
    public final FrameLayout flyEmail;
    @NonNull
    public final FrameLayout flyPlatformLogin;
    @NonNull
    public final FrameLayout fragmentAgreeRuleContent;
    @NonNull
    public final ImageView ivSloganBg;
    @NonNull
    public final com.renvozo.library.account.widget.AccountSloganView accountSloganView;
    @NonNull
    public final MeltaZaNewTopBar meltazaLoginTopBar;
    @NonNull
    public final AccountCustomButton btnLoginEmail;
    @NonNull
    public final AccountCustomPressedTextView btnRegister;

    /**
     * Arguments arrive in a fixed order that differs from the field order. Both edit texts share
     * one type, so swapping the email and password arguments would still compile but would cross
     * the two fields.
     */
    public MeltazaLoginEmailActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.renvozo.library.account.widget.AccountSloganView accountSloganView
        , com.renvozo.library.account.widget.MeltaZaNewTopBar meltazaLoginTopBar
        , com.renvozo.library.account.widget.AccountCustomButton btnLoginEmail
        , com.renvozo.library.account.widget.AccountCustomPressedTextView btnRegister
        , ConstraintLayout clyPassword
        , MeltaZaClearEditText etLoginEmail
        , MeltaZaClearEditText etLoginEmailPassword
        , FrameLayout flyEmail
        , FrameLayout flyPlatformLogin
        , FrameLayout fragmentAgreeRuleContent
        , CheckBox ivLoginEmailPassword
        , ImageView ivSloganBg
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Assignment order does not matter here, since each final field is set once from its own
        // parameter.
        this.ivLoginEmailPassword = ivLoginEmailPassword;
        this.etLoginEmail = etLoginEmail;
        this.etLoginEmailPassword = etLoginEmailPassword;
        this.flyEmail = flyEmail;
        this.flyPlatformLogin = flyPlatformLogin;
        this.fragmentAgreeRuleContent = fragmentAgreeRuleContent;
        this.ivSloganBg = ivSloganBg;
        this.accountSloganView = accountSloganView;
        this.meltazaLoginTopBar = meltazaLoginTopBar;
        this.btnLoginEmail = btnLoginEmail;
        this.btnRegister = btnRegister;
    }

}
