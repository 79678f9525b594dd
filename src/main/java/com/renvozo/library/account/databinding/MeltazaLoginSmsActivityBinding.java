package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountSloganView;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

/**
 * Base binding of meltaza_login_sms_activity: the background, slogan and top bar of the SMS login
 * page, and the container that holds its input or verify step.
 */
public abstract class MeltazaLoginSmsActivityBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivSloganBg;
    @NonNull
    public final MeltaZaNewTopBar topBar;
    @NonNull
    public final AccountSloganView sloganView;
    @NonNull
    public final FrameLayout fragmentContent;

    protected MeltazaLoginSmsActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivSloganBg, MeltaZaNewTopBar topBar, AccountSloganView sloganView, FrameLayout fragmentContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivSloganBg = ivSloganBg;
        this.topBar = topBar;
        this.sloganView = sloganView;
        this.fragmentContent = fragmentContent;
    }
}
