/*
 * mapBindings walks the inflated layout once and fills a five-slot array: the root, three
 * id-tagged views and the included panel's binding. The private constructor hands those to the
 * base. The page binds nothing itself, so each pass clears the dirty flag and then runs the
 * included panel's pending bindings. Invalidation and the pending-bindings check are passed down
 * to that panel too.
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
 * DataBinding执行类，对应xml/meltaza_login_quick_activity. The layout binds no expressions: the views are only looked up.
 */
public class MeltazaLoginQuickActivityBindingImpl extends MeltazaLoginQuickActivityBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The root, in slot 0, includes account_layout_quick_login, whose binding lands in slot 4.
        sIncludes.setIncludes(0, new String[]{"account_layout_quick_login"}, new int[]{4}, new int[]{R.layout.account_layout_quick_login});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 1);
        sViewsWithIds.put(R.id.iv_slogan_bg, 2);
        sViewsWithIds.put(R.id.account_slogan_view, 3);
    }

    /**
     * Any nonzero value means a binding pass is pending; the constructor's invalidateAll replaces
     * this start value with 1.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    public MeltazaLoginQuickActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MeltazaLoginQuickActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (com.renvozo.library.account.widget.AccountSloganView) bindings[3]
                , (AccountLayoutQuickLoginBinding) bindings[4]);

        // Registered as contained before invalidateAll runs, so the panel's rebind requests are
        // routed through this binding.
        setContainedBinding(this.quickLoginLayout);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards the 64-bit flag, whose reads and writes Java does not make atomic
        // without it.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        quickLoginLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return quickLoginLayout.hasPendingBindings();
    }

    /** Accepts every variable, as the other page bindings do. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing; the return value only reports the variable as handled.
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
        executeBindingsOn(quickLoginLayout);
    }
}
