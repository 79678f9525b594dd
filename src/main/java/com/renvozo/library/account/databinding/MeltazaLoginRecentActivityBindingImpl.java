/*
 * Has no includes: mapBindings fills a seven-slot array, with slot 0 the root and slots 1 to 6 the
 * views keyed in sViewsWithIds. The private constructor casts each slot to the base's parameter
 * type. With no expressions, a binding pass only clears mDirtyFlags, so invalidateAll and
 * executeBindings just toggle that flag between 1 and 0.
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
 * DataBinding执行类，对应xml/meltaza_login_recent_activity. The layout binds no expressions: the views are only looked up.
 */
public class MeltazaLoginRecentActivityBindingImpl extends MeltazaLoginRecentActivityBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Each number is the array slot mapBindings uses for that id, and it must match the index
        // the constructor reads below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.recent_mask, 2);
        sViewsWithIds.put(R.id.tv_clear_history, 3);
        sViewsWithIds.put(R.id.tv_login_other, 4);
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 5);
        sViewsWithIds.put(R.id.iv_slogan_bg, 6);
    }

    public long mDirtyFlags = 0xffffffffffffffffL;

    public MeltazaLoginRecentActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the slot count: the root plus six id-tagged views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private MeltazaLoginRecentActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, since the layout observes nothing; onFieldChange returning false agrees
        // with that.
        super(bindingComponent, root, 0
                , (com.renvozo.library.account.widget.AccountMaxHeightRecyclerView) bindings[1]
                , (android.view.View) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[5]
                , (android.widget.ImageView) bindings[6]);

        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding, after the mapping tag is cleared, so the data-binding
        // library can return this binding for that view later.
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
            mDirtyFlags = 0;
        }
    }
}
