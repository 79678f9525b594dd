/*
 * Abstract binding for an expandable platform section with an expand button, the layout around it
 * and an other-platforms container; it has no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AccountPlatformExpandableFragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextView expandButton;
    @NonNull
    public final LinearLayout expandLayout;
    @NonNull
    public final LinearLayout otherPlatforms;

    /**
     * The Impl passes these views in from array slots 2, 1 and 3.
     */
    public AccountPlatformExpandableFragmentBinding(Object obj, View view, int i, TextView textView, LinearLayout linearLayout, LinearLayout linearLayout2) {
        super(obj, view, i);
        this.expandButton = textView;
        this.expandLayout = linearLayout;
        this.otherPlatforms = linearLayout2;
    }
}
