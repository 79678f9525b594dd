/*
 * Binds a layout that has several root views rather than one parent, mapping five views from the
 * array of roots into the typed fields. It has no variables or observed fields, so the dirty flags
 * only track whether a rebind was requested. invalidateAll sets them and executeBindings clears
 * them.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MeltazaNewTopLayoutBindingImpl extends MeltazaNewTopLayoutBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    public MeltazaNewTopLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings scans every root and fills five slots; the slot numbers decide which cast
        // below each view receives.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5, sIncludes, sViewsWithIds));
    }
    public MeltazaNewTopLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot order differs from field order: slot 0 is the spacer, 1 and 2 the left and right
        // buttons, 3 the title view and 4 the text view; roots[0] serves as the single root passed
        // up.
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.Space) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (com.renvozo.library.account.widget.AccountCustomTitleTextView) bindings[3]
            );
        this.leftButton.setTag(null);
        this.rightButton.setTag(null);
        this.spacer.setTag(null);
        this.textView.setTag(null);
        this.titleView.setTag(null);
        // Marks every root with this binding, not just roots[0].
        setRootTag(roots);
        // Must follow the field assignments, since the scheduled rebind works on this object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
