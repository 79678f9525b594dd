/*
 * Abstract binding for the recent-logins screen. The constructor receives seven views from the
 * Impl but keeps four as fields: the list, the title view and the clear-history and log-in-other
 * text views. It has no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

public abstract class MeltaZaLoginScreenRecentFragmentBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final AccountHalfScreenTitleView titleView;
    @NonNull
    public final TextView clearHistoryView;
    @NonNull
    public final TextView loginOtherView;

    public MeltaZaLoginScreenRecentFragmentBinding(Object obj, View view, int i, View view2, ConstraintLayout constraintLayout, FrameLayout frameLayout, RecyclerView recyclerView, AccountHalfScreenTitleView accountHalfScreenTitleView, TextView textView, TextView textView2) {
        super(obj, view, i);
        this.recyclerView = recyclerView;
        this.titleView = accountHalfScreenTitleView;
        this.clearHistoryView = textView;
        this.loginOtherView = textView2;
    }
}
