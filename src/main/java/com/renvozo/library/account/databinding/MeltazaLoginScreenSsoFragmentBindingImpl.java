/*
 * Same pattern for the SSO login fragment. mapBindings reads the inflated view tree into a
 * seven-slot array (the root and six ids), and the constructor casts the slots to the base's view
 * types. Binding passes never touch the views because the layout has no expressions.
 * hasPendingBindings reports only the local dirty flag, as there is no included layout.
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
 * DataBinding执行类，对应xml/meltaza_login_screen_sso_fragment. The layout binds no expressions: the views are only looked up.
 */
public class MeltazaLoginScreenSsoFragmentBindingImpl extends MeltazaLoginScreenSsoFragmentBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must match the indexes cast in the constructor; tv_login_name lands in
        // agreeRuleContent, and tv_login_switch lands in switchLoginView.
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.iv_login_pic, 2);
        sViewsWithIds.put(R.id.tv_login_name, 3);
        sViewsWithIds.put(R.id.tv_sso_title, 4);
        sViewsWithIds.put(R.id.btn_login_sso, 5);
        sViewsWithIds.put(R.id.tv_login_switch, 6);
    }

    /**
     * All bits stay set until the constructor's invalidateAll writes 1; executeBindings later
     * writes 0.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    public MeltazaLoginScreenSsoFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private MeltazaLoginScreenSsoFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.renvozo.library.account.widget.AccountHalfScreenTitleView) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (com.renvozo.library.account.widget.AccountCustomButton) bindings[5]
                , (android.widget.TextView) bindings[6]);

        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which only clears the flag because there
        // are no expressions.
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
        // Ignores variableId and the value; returning true tells the caller the variable was
        // accepted.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so any change report is declined.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
