/*
 * Concrete binding for the expandable platform section. mapBindings gathers the root
 * ConstraintLayout and three id-marked views into a four-slot array, and the constructor stores
 * them in the parent's fields. The dirty flag only records whether a bind pass is pending, since
 * there are no variables.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.renvozo.library.account.R;

public class AccountPlatformExpandableFragmentBindingImpl extends AccountPlatformExpandableFragmentBinding {
    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // The id order fixes the slots: lly_expand is 1, btn_expand 2 and other_platforms 3, with
        // the root at 0.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.lly_expand, 1);
        sViewsWithIds.put(R.id.btn_expand, 2);
        sViewsWithIds.put(R.id.other_platforms, 3);
    }

    @NonNull
    public final ConstraintLayout mboundView0;
    public long mDirtyFlags;

    public AccountPlatformExpandableFragmentBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // Four slots: the root plus the three mapped ids.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // There are no expressions, so a bind pass only clears the flag.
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
            // Leaves a nonzero flag so hasPendingBindings is true until the next pass.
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
        // Accepts any id and ignores the value, since there are no variables.
        return true;
    }

    public AccountPlatformExpandableFragmentBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Slot 2, btn_expand, becomes expandButton; slot 1, lly_expand, becomes expandLayout; slot
        // 3 becomes otherPlatforms.
        super(dataBindingComponent, view, 0, (TextView) objArr[2], (LinearLayout) objArr[1], (LinearLayout) objArr[3]);
        // Marks everything dirty; invalidateAll below then replaces this with its bit and
        // schedules the first bind.
        this.mDirtyFlags = -1;
        ConstraintLayout constraintLayout = (ConstraintLayout) objArr[0];
        this.mboundView0 = constraintLayout;
        // Clears the root's binding tag, then attaches this binding to the root.
        constraintLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
