/*
 * Abstract binding for the quick-login dialog: it holds the nested quick-login layout binding, a
 * half-screen title view and a bindable view model of the same type that the nested binding shows.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel;
import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

public abstract class MeltaZaQuickLoginDialogBinding extends ViewDataBinding {
    @NonNull
    public final AccountLayoutQuickLoginBinding layoutQuickLogin;
    @NonNull
    public final AccountHalfScreenTitleView titleView;
    /**
     * Bindable field; the concrete subclass supplies how changes to it reach the views.
     */
    @Bindable
    public AccountQuickLoginViewModel mViewModel;

    public MeltaZaQuickLoginDialogBinding(Object obj, View view, int i, AccountLayoutQuickLoginBinding accountLayoutQuickLoginBinding, AccountHalfScreenTitleView accountHalfScreenTitleView) {
        super(obj, view, i);
        this.layoutQuickLogin = accountLayoutQuickLoginBinding;
        this.titleView = accountHalfScreenTitleView;
    }
}
