package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

/**
 * Base binding of meltaza_login_sms_fragment: the half-screen SMS login page, its title bar above
 * the container of the input or verify step.
 */
public abstract class MeltazaLoginSmsFragmentBinding extends ViewDataBinding {
    @NonNull
    public final AccountHalfScreenTitleView meltazaLoginTopBar;

    protected MeltazaLoginSmsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AccountHalfScreenTitleView meltazaLoginTopBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.meltazaLoginTopBar = meltazaLoginTopBar;
    }
}
