/*
 * Abstract base holding four references for the page. quickLoginLayout is itself a binding for the
 * included panel, not a View, so the panel's own views are reached through it.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountSloganView;
import com.renvozo.library.account.widget.MeltaZaNewTopBar;

/**
 * Base binding of meltaza_login_quick_activity: the one-tap (carrier) login page with its top bar,
 * slogan and background, and the included quick-login panel.
 */
public abstract class MeltazaLoginQuickActivityBinding extends ViewDataBinding {
    @NonNull
    public final MeltaZaNewTopBar meltazaLoginTopBar;
    @NonNull
    public final ImageView ivSloganBg;
    @NonNull
    public final AccountSloganView sloganView;
    @NonNull
    public final AccountLayoutQuickLoginBinding quickLoginLayout;

    /**
     * Only assigns fields. The subclass looks up the views and builds the included binding before
     * calling it, and the four trailing arguments must come in the order of the parameters.
     */
    protected MeltazaLoginQuickActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MeltaZaNewTopBar meltazaLoginTopBar, ImageView ivSloganBg, AccountSloganView sloganView,
            AccountLayoutQuickLoginBinding quickLoginLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.meltazaLoginTopBar = meltazaLoginTopBar;
        this.ivSloganBg = ivSloganBg;
        this.sloganView = sloganView;
        this.quickLoginLayout = quickLoginLayout;
    }
}
