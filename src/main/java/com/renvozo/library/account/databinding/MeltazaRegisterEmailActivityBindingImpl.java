/*
 * Builds the email registration binding from a ConstraintLayout root with no included layouts,
 * mapping eight id-tagged views into numbered slots. It observes no fields and holds no variables.
 * The dirty flags therefore only record that a rebind was requested, and executeBindings just
 * clears them.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvozo.library.account.R;

public class MeltazaRegisterEmailActivityBindingImpl extends MeltazaRegisterEmailActivityBinding {

    @Nullable
    public static final IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // With no includes, mapBindings finds views only through the id table below.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to the slot its view is stored in; slot 0 is kept for the root.
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 1);
        sViewsWithIds.put(R.id.et_register_email, 2);
        sViewsWithIds.put(R.id.cly_password, 3);
        sViewsWithIds.put(R.id.iv_register_email_password, 4);
        sViewsWithIds.put(R.id.et_register_email_password, 5);
        sViewsWithIds.put(R.id.btn_register_email, 6);
        sViewsWithIds.put(R.id.btn_login, 7);
        sViewsWithIds.put(R.id.fragment_agree_rule_content, 8);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;

    public MeltazaRegisterEmailActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus the eight ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public MeltazaRegisterEmailActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the id table: 1 becomes topBar, 7 agreeRuleView, 6 registerButton, 2 and 5
        // the email and password fields, and 4 the checkbox.
        super(bindingComponent, root, 0
            , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[1]
            , (com.renvozo.library.account.widget.AccountCustomPressedTextView) bindings[7]
            , (com.renvozo.library.account.widget.AccountCustomButton) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[2]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[5]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.CheckBox) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Only the root needs its marker tag cleared here, since the other views come from the id
        // table.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes after the fields are set, so the scheduled rebind sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit set; any nonzero value counts as a pending rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
        // Resetting the flags is the whole rebind, since no view depends on a variable.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
