/*
 * Binding without variables. It collects the layout's views into a four-slot array and passes them
 * to the base in a fixed order. One dirty flag is raised by invalidateAll and cleared by
 * executeBindings, which updates no view.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ActivityAdBindingImpl extends ActivityAdBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 sets all bits, so the binding counts as pending from construction on.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(2131231302, 1);
        sViewsWithIds.put(2131232198, 2);
        sViewsWithIds.put(2131231265, 3);
    }

    public ActivityAdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public ActivityAdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Traced through the base constructor, adRootLayout is bindings[0], adImage is
        // bindings[3], closeImage is bindings[1] and adTitle is bindings[2].
        super(bindingComponent, root, 0, (ConstraintLayout)bindings[0],
                (ImageView)bindings[3],
                (ImageView)bindings[1],
                (TextView)bindings[2]);
        this.adRootLayout.setTag((Object)null);
        this.setRootTag(root);
        // Marks the binding dirty and schedules a rebind; the resulting executeBindings only
        // resets the flag.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change notification never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0L;
        }
    }
}
