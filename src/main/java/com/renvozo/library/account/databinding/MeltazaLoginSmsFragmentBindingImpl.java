/*
 * Wraps the inflated SMS login page: the constructor finds the root and the title bar by id
 * through mapBindings, hands the bar to the base class and schedules a first bind; since no
 * expression is bound, a bind only clears the dirty flags.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

/**
 * DataBinding执行类，对应xml/meltaza_login_sms_fragment. The layout binds no expressions: the views are only looked up.
 */
public class MeltazaLoginSmsFragmentBindingImpl extends MeltazaLoginSmsFragmentBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Index 1 of the bindings array; index 0 is the root, which needs no id.
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 1);
    }

    /**
     * All bits set, so the binding counts as pending until the first executeBindings clears it.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    public MeltazaLoginSmsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 sizes the array that mapBindings fills: the root and the title bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private MeltazaLoginSmsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable local fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0
                , (com.renvozo.library.account.widget.AccountHalfScreenTitleView) bindings[1]);

        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /** Accepts every variable, as the other page bindings do. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing here makes hasPendingBindings false after each bind.
            mDirtyFlags = 0;
        }
    }
}
