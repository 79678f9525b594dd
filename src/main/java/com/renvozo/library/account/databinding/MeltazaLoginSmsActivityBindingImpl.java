/*
 * Binding for the SMS login page's shell. mapBindings fills five slots, the root plus four ids,
 * and the constructor casts slots 1 to 4 to the background image, top bar, slogan and content
 * frame. A binding pass only clears the dirty flag. The content frame is handed over empty, and
 * nothing here fills it.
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
 * DataBinding执行类，对应xml/meltaza_login_sms_activity. The layout binds no expressions: the views
 * are only looked up.
 */
public class MeltazaLoginSmsActivityBindingImpl extends MeltazaLoginSmsActivityBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_slogan_bg, 1);
        sViewsWithIds.put(R.id.meltaza_login_top_bar, 2);
        sViewsWithIds.put(R.id.account_slogan_view, 3);
        sViewsWithIds.put(R.id.fragment_content, 4);
    }

    public long mDirtyFlags = 0xffffffffffffffffL;

    public MeltazaLoginSmsActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the root plus the four entries in sViewsWithIds, so adding an id to the map means
        // raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MeltazaLoginSmsActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[2]
                , (com.renvozo.library.account.widget.AccountSloganView) bindings[3]
                , (android.widget.FrameLayout) bindings[4]);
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
            // Returns the comparison inside the lock, so the flag is read under the same monitor
            // that invalidateAll and executeBindings write under.
            return mDirtyFlags != 0;
        }
    }

    /** Accepts every variable, as the other page bindings do: the page sets loginViewModel. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldCount is 0, so no observed field can report a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only the flag changes; no view is written.
            mDirtyFlags = 0;
        }
    }
}
