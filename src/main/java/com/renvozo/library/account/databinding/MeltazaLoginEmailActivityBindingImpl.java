/*
 * Binds the email login screen. A static id table assigns twelve views to slots 1 to 12.
 * mapBindings fills a 13-slot array from the inflated tree, with the root in slot 0. The
 * constructor casts each slot to the type the superclass expects. No variables or observed fields
 * exist, so the rebind cycle only raises one dirty bit on invalidation and clears it in
 * executeBindings.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

public class MeltazaLoginEmailActivityBindingImpl extends MeltazaLoginEmailActivityBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow table order: iv_slogan_bg is 1 and fragment_agree_rule_content is 12.
        // Adding a view means a new slot and a larger array size in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_slogan_bg, 1);
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 2);
        sViewsWithIds.put(R.id.account_slogan_view, 3);
        sViewsWithIds.put(R.id.fly_email, 4);
        sViewsWithIds.put(R.id.et_login_email, 5);
        sViewsWithIds.put(R.id.cly_password, 6);
        sViewsWithIds.put(R.id.iv_login_email_password, 7);
        sViewsWithIds.put(R.id.et_login_email_password, 8);
        sViewsWithIds.put(R.id.btn_login_email, 9);
        sViewsWithIds.put(R.id.btn_register, 10);
        sViewsWithIds.put(R.id.fly_platform_login, 11);
        sViewsWithIds.put(R.id.fragment_agree_rule_content, 12);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MeltazaLoginEmailActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is one past the highest slot, 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public MeltazaLoginEmailActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are reordered to match the superclass parameters. For example, the slogan view
        // at slot 3 is passed before the top bar at slot 2, and the slogan background at slot 1
        // comes last.
        super(bindingComponent, root, 0
            , (com.renvozo.library.account.widget.AccountSloganView) bindings[3]
            , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[2]
            , (com.renvozo.library.account.widget.AccountCustomButton) bindings[9]
            , (com.renvozo.library.account.widget.AccountCustomPressedTextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[5]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[8]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag marks the root with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any earlier bits with 0x1, the only bit in the mapping.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial all-ones value.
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
            // Nothing to assign, so the pass just clears the flags under the same lock used by
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
