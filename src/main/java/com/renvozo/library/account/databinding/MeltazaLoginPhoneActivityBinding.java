/*
 * Holds typed references to the views of a phone login screen so callers use fields instead of id
 * lookups. These are the area code text, phone number and password inputs, password checkbox,
 * login button, top bar, slogan view and slogan background. The subclass constructor passes the
 * views in a fixed order, and this constructor stores the ones that have fields after the base
 * class records the root and the observed field count.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.MeltaZaClearEditText;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

public abstract class MeltazaLoginPhoneActivityBinding extends ViewDataBinding {
    // views
    @NonNull
    public final AccountCustomButton btnLogin;
    @NonNull
    public final MeltaZaClearEditText etLoginPhonePassword;
    @NonNull
    public final ImageView ivSloganBg;
    @NonNull
    public final TextView tvLoginPhoneAreacode;
    @NonNull
    public final com.renvozo.library.account.widget.AccountSloganView accountSloganView;
    @NonNull
    public final MeltaZaNewTopBar meltazaLoginTopBar;
    @NonNull
    public final MeltaZaClearEditText etLoginPhoneNum;
    @NonNull
    public final CheckBox ivLoginPhonePassword;

    /**
     * The phone number and password inputs share one type. Swapping those two arguments would
     * still compile but would cross the fields, so callers must keep this order.
     */
    public MeltazaLoginPhoneActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.renvozo.library.account.widget.AccountSloganView accountSloganView
        , com.renvozo.library.account.widget.MeltaZaNewTopBar meltazaLoginTopBar
        , AccountCustomButton btnLogin
        , ConstraintLayout clyContent
        , ConstraintLayout clyPassword
        , MeltaZaClearEditText etLoginPhoneNum
        , MeltaZaClearEditText etLoginPhonePassword
        , FrameLayout flyPhoneNumber
        , FrameLayout flyPlatformLogin
        , FrameLayout fragmentAgreeRuleContent
        , CheckBox ivLoginPhonePassword
        , ImageView ivSloganBg
        , TextView tvLoginPhoneAreacode
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each final field is set once from its own parameter; the order of these assignments has
        // no effect.
        this.btnLogin = btnLogin;
        this.etLoginPhonePassword = etLoginPhonePassword;
        this.ivSloganBg = ivSloganBg;
        this.tvLoginPhoneAreacode = tvLoginPhoneAreacode;
        this.accountSloganView = accountSloganView;
        this.meltazaLoginTopBar = meltazaLoginTopBar;
        this.etLoginPhoneNum = etLoginPhoneNum;
        this.ivLoginPhonePassword = ivLoginPhonePassword;
    }

}
