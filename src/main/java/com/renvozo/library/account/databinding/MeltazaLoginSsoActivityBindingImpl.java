/*
 * Finds the SSO login screen's views and links them to this binding, with no values to bind. Nine
 * views are found by id through viewIdMap and the root by its tag. invalidateAll and
 * executeBindings only set and clear a flag, so a pass writes nothing to the views.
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
 * DataBinding执行类，对应xml/meltaza_login_sso_activity
 */
public class MeltazaLoginSsoActivityBindingImpl extends MeltazaLoginSsoActivityBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // Null, so mapBindings resolves no included layouts.
        includedLayouts = null;

        // Ids map to slots 1 to 9; slot 0 is the root layout, whose tag the constructor clears.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.iv_slogan_bg, 1);
        viewIdMap.put(R.id.meltaza_login_top_bar, 2);
        viewIdMap.put(R.id.tv_sub_title, 3);
        viewIdMap.put(R.id.lly_content, 4);
        viewIdMap.put(R.id.iv_login_pic, 5);
        viewIdMap.put(R.id.tv_login_name, 6);
        viewIdMap.put(R.id.btn_login_sso, 7);
        viewIdMap.put(R.id.tv_login_switch, 8);
        viewIdMap.put(R.id.fragment_agree_rule_content, 9);
    }

    public long mDirtyFlags;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;


    public MeltazaLoginSsoActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus the nine mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }

    public MeltazaLoginSsoActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[2]
                , (com.renvozo.library.account.widget.AccountCustomButton) bindings[7]
                , (android.widget.FrameLayout) bindings[9]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[4]
                , (com.renvozo.library.account.widget.AccountNoticeContentTextView) bindings[6]
                , (com.renvozo.library.account.widget.AccountCustomCancelButton) bindings[8]
                , (com.renvozo.library.account.widget.AccountCustomSubTitleTextView) bindings[3]
        );
        // Replaced by invalidateAll below, which sets 0x1.
        this.mDirtyFlags = -1L;
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * A single bit is enough, because there are no separate values to track.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction until the first executeBindings pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports every id as handled but stores nothing, so any variable set on this binding is
     * ignored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * No observed fields (local field count 0), so no change is reported.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the pending flag; no view is written because no values are bound.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
