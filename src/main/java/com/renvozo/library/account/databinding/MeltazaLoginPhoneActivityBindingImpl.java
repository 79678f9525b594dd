/*
 * Binds the phone login screen. A static id table assigns thirteen views to slots 1 to 13.
 * mapBindings fills a 14-slot array from the inflated tree, with the root in slot 0. The
 * constructor casts each slot to the superclass parameter type in that constructor's order. No
 * variables or observed fields are bound, so the rebind cycle only sets one dirty bit on
 * invalidation and clears it when a pass runs.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

public class MeltazaLoginPhoneActivityBindingImpl extends MeltazaLoginPhoneActivityBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow table order: iv_slogan_bg is 1 and fragment_agree_rule_content is 13.
        // Inserting a view shifts the later slots and the array size.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_slogan_bg, 1);
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 2);
        sViewsWithIds.put(R.id.account_slogan_view, 3);
        sViewsWithIds.put(R.id.cly_content, 4);
        sViewsWithIds.put(R.id.fly_phone_number, 5);
        sViewsWithIds.put(R.id.tv_login_phone_areacode, 6);
        sViewsWithIds.put(R.id.et_login_phone_num, 7);
        sViewsWithIds.put(R.id.cly_password, 8);
        sViewsWithIds.put(R.id.iv_login_Phone_password, 9);
        sViewsWithIds.put(R.id.et_login_phone_password, 10);
        sViewsWithIds.put(R.id.btn_login, 11);
        sViewsWithIds.put(R.id.fly_platform_login, 12);
        sViewsWithIds.put(R.id.fragment_agree_rule_content, 13);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MeltazaLoginPhoneActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is one past the highest slot, 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public MeltazaLoginPhoneActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the phone number is slot 7 and the password is slot 10, and both cast to the
        // same edit text type. Only their positions in this list keep them apart. The 0 means no
        // local fields are observed, matching onFieldChange.
        super(bindingComponent, root, 0
            , (com.renvozo.library.account.widget.AccountSloganView) bindings[3]
            , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[2]
            , (com.renvozo.library.account.widget.AccountCustomButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[7]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[10]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier bits with 0x1, which only marks that a pass is due.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero, including the all-ones starting value, means a pass is still pending.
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
            // With no expressions, clearing the flags under the lock is the whole pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
