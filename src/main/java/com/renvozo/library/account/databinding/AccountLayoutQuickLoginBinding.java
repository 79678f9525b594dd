/*
 * Abstract binding for the quick-login layout: it holds the login and cancel buttons, a content
 * frame and two text views, plus three bindable variables. Alpha drives the cancel button, scale
 * drives the content frame, and the view model supplies both texts. The Impl defines the setters,
 * which mark what changed and schedule a rebind.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel;
import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountCustomCancelButton;

public abstract class AccountLayoutQuickLoginBinding extends ViewDataBinding {
    @NonNull
    public final AccountCustomButton loginButton;
    @NonNull
    public final AccountCustomCancelButton cancelButton;
    @NonNull
    public final FrameLayout contentLayout;
    @NonNull
    public final TextView primaryText;
    @NonNull
    public final TextView secondaryText;
    /**
     * Applied to cancelButton through BindingAdapters.bindFloat when its dirty bit is set.
     */
    @Bindable
    public float mAlphaValue;
    /**
     * Source of the primary and secondary texts; a null model clears both.
     */
    @Bindable
    public AccountQuickLoginViewModel mViewModel;
    /**
     * Applied to contentLayout through BindingAdapters.bindFloat when its dirty bit is set.
     */
    @Bindable
    public float mScaleValue;

    public AccountLayoutQuickLoginBinding(Object obj, View view, int i, AccountCustomButton accountCustomButton, AccountCustomCancelButton accountCustomCancelButton, FrameLayout frameLayout, FrameLayout frameLayout2, TextView textView, TextView textView2) {
        super(obj, view, i);
        this.loginButton = accountCustomButton;
        this.cancelButton = accountCustomCancelButton;
        this.contentLayout = frameLayout;
        this.primaryText = textView;
        this.secondaryText = textView2;
    }

    /**
     * Implementations store the value, mark it dirty and request a rebind rather than touching
     * views at once.
     */
    public abstract void setAlphaValue(float f3);

    public abstract void setScaleValue(float f3);

    public abstract void setViewModel(@Nullable AccountQuickLoginViewModel accountQuickLoginViewModel);
}
