/*
 * Concrete binding for the recent-logins screen. mapBindings fills an eight-slot array with the
 * root LinearLayout at slot 0 and seven id-marked views after it, and the constructor hands those
 * to the parent in its argument order. With no variables, the dirty flag only tracks whether a
 * bind pass is pending.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountHalfScreenTitleView;

public class MeltaZaLoginScreenRecentFragmentBindingImpl extends MeltaZaLoginScreenRecentFragmentBinding {
    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // The slots follow the put order, from title_view at 1 to fragment_agree_rule_content at
        // 7; the constructor reads them back by these same numbers.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.cly_bottom, 3);
        sViewsWithIds.put(R.id.tv_clear_history, 4);
        sViewsWithIds.put(R.id.center_line, 5);
        sViewsWithIds.put(R.id.tv_login_other, 6);
        sViewsWithIds.put(R.id.fragment_agree_rule_content, 7);
    }

    @NonNull
    public final LinearLayout mboundView0;
    public long mDirtyFlags;

    public MeltaZaLoginScreenRecentFragmentBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // Eight slots: the root plus the seven mapped ids.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // There is nothing to evaluate, so a bind pass only resets the flag.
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
            // A nonzero flag keeps hasPendingBindings true until executeBindings runs.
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
        // Accepts any id and ignores the value, since this binding keeps no variables.
        return true;
    }

    public MeltaZaLoginScreenRecentFragmentBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // The casts have to match the mapped views: slot 5 is a plain View, slot 3 a
        // ConstraintLayout, slot 7 a FrameLayout and slot 2 the RecyclerView.
        super(dataBindingComponent, view, 0, (View) objArr[5], (ConstraintLayout) objArr[3], (FrameLayout) objArr[7], (RecyclerView) objArr[2], (AccountHalfScreenTitleView) objArr[1], (TextView) objArr[4], (TextView) objArr[6]);
        this.mDirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) objArr[0];
        this.mboundView0 = linearLayout;
        // Clears the root's binding tag, then attaches this binding to the root view.
        linearLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
