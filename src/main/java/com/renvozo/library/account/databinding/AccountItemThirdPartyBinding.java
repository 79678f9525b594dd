/*
 * Abstract data-binding holder for an item layout with an icon image and a name label; it declares
 * no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AccountItemThirdPartyBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView name;

    /**
     * The int goes to ViewDataBinding as the count of observed local fields, which is zero here.
     */
    public AccountItemThirdPartyBinding(Object obj, View view, int i, ImageView imageView, TextView textView) {
        super(obj, view, i);
        this.icon = imageView;
        this.name = textView;
    }
}
