/*
 * Concrete binding for the third-party item layout. mapBindings gathers the root ConstraintLayout
 * and the two id-marked views into an array, and the constructor stores them. The dirty flag only
 * records whether a bind pass is pending, because there are no variables or expressions to
 * evaluate.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.renvozo.library.account.R;

public class AccountItemThirdPartyBindingImpl extends AccountItemThirdPartyBinding {
    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array mapBindings fills; slot 0 is the root, so the
        // icon lands in slot 1 and the name in slot 2.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
    }

    @NonNull
    public final ConstraintLayout mboundView0;
    public long mDirtyFlags;

    public AccountItemThirdPartyBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // The size 3 covers the root plus the two mapped ids.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // With nothing to bind, a bind pass only clears the pending flag.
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
            // Any nonzero value makes hasPendingBindings report true until the next
            // executeBindings.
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
        // Accepts any variable id and ignores the value, since this binding keeps no variables.
        return true;
    }

    public AccountItemThirdPartyBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        super(dataBindingComponent, view, 0, (ImageView) objArr[1], (TextView) objArr[2]);
        // Marks everything dirty; invalidateAll below then replaces this with its own bit and
        // schedules the first bind.
        this.mDirtyFlags = -1;
        ConstraintLayout constraintLayout = (ConstraintLayout) objArr[0];
        this.mboundView0 = constraintLayout;
        // Clears the tag the layout used to mark the root for binding.
        constraintLayout.setTag(null);
        // Attaches this binding to the root view so the binding can be looked up from it later.
        setRootTag(view);
        invalidateAll();
    }
}
