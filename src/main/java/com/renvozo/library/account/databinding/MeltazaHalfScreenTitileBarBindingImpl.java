/*
 * Binds the title bar when its layout inflates to several top-level views rather than one.
 * mapBindings searches every view in the roots array, and the first root becomes this binding's
 * root. The root container and title text land in slots 0 and 1 without an entry in the id table,
 * while ids place the left, title and right views in slots 2 to 4. Nothing is bound by expression,
 * so a rebind pass only clears the dirty flags.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;

public class MeltazaHalfScreenTitileBarBindingImpl extends MeltazaHalfScreenTitileBarBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 and 1 are filled without an id entry. The size 5 passed to mapBindings covers
        // slots 0 through 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_left, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_right, 4);
    }

    public MeltazaHalfScreenTitileBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The array form of mapBindings searches each root in turn, filling one shared 5-slot
        // array.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5, sIncludes, sViewsWithIds));
    }
    public MeltazaHalfScreenTitileBarBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] becomes the binding's root view, even though views are collected from all
        // roots.
        super(bindingComponent, roots[0], 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (com.renvozo.library.account.widget.AccountCustomTitleTextView) bindings[3]
            );
        // Both views found without an id have their tags cleared. setRootTag(roots) then marks
        // every root with this binding.
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x1, the only bit given a meaning, to mark that a pass is
                // due.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first pass, because the flags start at all
            // ones.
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
            // A pass has nothing to assign, so clearing the flags under the lock is all it does.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
