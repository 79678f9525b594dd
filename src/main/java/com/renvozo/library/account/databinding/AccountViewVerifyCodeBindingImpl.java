/*
 * Binds a verification-code input layout. A static id table gives each view with an id a fixed
 * slot in the array that mapBindings fills. The constructor passes those slots to the superclass
 * as typed view references. No variables or observed fields are bound, so the rebind cycle only
 * sets one dirty bit when invalidated and clears it when a pass runs.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

public class AccountViewVerifyCodeBindingImpl extends AccountViewVerifyCodeBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root view, so the ten views listed here take slots 1 through 10. That is
        // why the array size passed to mapBindings below is 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_input_code, 1);
        sViewsWithIds.put(R.id.tv_verify_code_1, 2);
        sViewsWithIds.put(R.id.tv_verify_code_2, 3);
        sViewsWithIds.put(R.id.tv_verify_code_3, 4);
        sViewsWithIds.put(R.id.tv_verify_code_4, 5);
        sViewsWithIds.put(R.id.view_divide_1, 6);
        sViewsWithIds.put(R.id.view_divide_2, 7);
        sViewsWithIds.put(R.id.view_divide_3, 8);
        sViewsWithIds.put(R.id.view_divide_4, 9);
        sViewsWithIds.put(R.id.cursor_line, 10);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public AccountViewVerifyCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and puts each view whose id is in sViewsWithIds at
        // its mapped slot. 11 is one past the highest slot, 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public AccountViewVerifyCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. For example, the cursor
        // line at slot 10 is passed before the edit text at slot 1. The 0 is the count of observed
        // local fields, which matches onFieldChange handling none.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[10]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Ending construction with invalidateAll queues the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: any earlier bits are replaced by 0x1. This bit has no
                // variable behind it and only marks that a pass is due.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones starting value, so a
            // pass is pending from construction on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, a pass only clears the flags, so hasPendingBindings
            // returns false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
