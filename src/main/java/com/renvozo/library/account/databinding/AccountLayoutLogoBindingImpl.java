/*
 * Binding for a layout with more than one root view: mapBindings walks the whole View array, and
 * with no id map the views are found by their binding tags alone. The logo sits in slot 0 and the
 * title in slot 1, so no separate root field is kept. Without variables, the dirty flag only
 * tracks whether a bind pass is pending.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.renvozo.library.account.widget.AccountCustomTitleTextView;

public class AccountLayoutLogoBindingImpl extends AccountLayoutLogoBinding {
    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    public long mDirtyFlags;

    /**
     * Two slots cover the logo and title; there is no extra root slot.
     */
    public AccountLayoutLogoBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View[] viewArr) {
        this(dataBindingComponent, viewArr, mapBindings(dataBindingComponent, viewArr, 2, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Nothing to evaluate, so a bind pass only clears the pending flag.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the only bit, so hasPendingBindings is true until the next pass.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    public AccountLayoutLogoBindingImpl(DataBindingComponent dataBindingComponent, View[] viewArr, Object[] objArr) {
        // The first root view acts as the binding's root, and the array order puts the title in
        // slot 1 and the logo in slot 0.
        super(dataBindingComponent, viewArr[0], 0, (AccountCustomTitleTextView) objArr[1], (ImageView) objArr[0]);
        this.mDirtyFlags = -1;
        // Clears the binding tags on both views once they are found.
        this.title.setTag(null);
        this.logo.setTag(null);
        // Tags every root view with this binding, not just the first.
        setRootTag(viewArr);
        invalidateAll();
    }
}
