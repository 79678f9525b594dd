/*
 * Abstract binding for a logo layout, holding a custom title text view and a logo image with no
 * bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomTitleTextView;

public abstract class AccountLayoutLogoBinding extends ViewDataBinding {
    @NonNull
    public final AccountCustomTitleTextView title;
    @NonNull
    public final ImageView logo;

    /**
     * The title and logo arrive in this order from the Impl, which pulls them from array slots 1
     * and 0.
     */
    public AccountLayoutLogoBinding(Object obj, View view, int i, AccountCustomTitleTextView accountCustomTitleTextView, ImageView imageView) {
        super(obj, view, i);
        this.title = accountCustomTitleTextView;
        this.logo = imageView;
    }
}
