/*
 * Abstract base with six final view references, set once by the protected constructor from
 * arguments a subclass looks up. It holds no variables and no logic.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountMaxHeightRecyclerView;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

/**
 * Base binding of meltaza_login_recent_activity: the recent-account list with its "more below"
 * mask, the clear-history and other-account actions, the top bar and the slogan background.
 */
public abstract class MeltazaLoginRecentActivityBinding extends ViewDataBinding {
    /**
     * A RecyclerView subtype; nothing here sets its adapter.
     */
    @NonNull
    public final AccountMaxHeightRecyclerView recyclerView;
    @NonNull
    public final View recentMask;
    @NonNull
    public final TextView clearHistoryView;
    @NonNull
    public final TextView loginOtherView;
    @NonNull
    public final MeltaZaNewTopBar meltazaLoginTopBar;
    @NonNull
    public final ImageView ivSloganBg;

    /**
     * Assignment follows argument order, and recentMask is a plain View, so any View passed there
     * is accepted.
     */
    protected MeltazaLoginRecentActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AccountMaxHeightRecyclerView recyclerView, View recentMask, TextView clearHistoryView,
            TextView loginOtherView, MeltaZaNewTopBar meltazaLoginTopBar, ImageView ivSloganBg) {
        // _localFieldCount sizes ViewDataBinding's table of observed fields; the binding for this
        // layout passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.recentMask = recentMask;
        this.clearHistoryView = clearHistoryView;
        this.loginOtherView = loginOtherView;
        this.meltazaLoginTopBar = meltazaLoginTopBar;
        this.ivSloganBg = ivSloganBg;
    }
}
