/*
 * Concrete binding with no variables or expressions. It maps the inflated layout into an
 * eight-slot array and hands selected slots to the base class. Its dirty flag only moves between
 * "rebind pending" and "bound", so executeBindings never touches a view.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ActivityAboutBindingImpl extends ActivityAboutBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings builds. Slot 0 is left for the
     * root view, so these ids fill slots 1 to 7.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows it to 1.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(2131230987, 1);
        sViewsWithIds.put(2131231248, 2);
        sViewsWithIds.put(2131231400, 3);
        sViewsWithIds.put(2131231243, 4);
        sViewsWithIds.put(2131232217, 5);
        sViewsWithIds.put(2131231338, 6);
        sViewsWithIds.put(2131232132, 7);
    }

    public ActivityAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 must cover the highest slot used here, index 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    /**
     * Traced through the base constructor, logoImage is bindings[2], versionText is bindings[5],
     * titleText is bindings[7] and rootLayout is the root at bindings[0].
     */
    public ActivityAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (FrameLayout)bindings[1],
                (ImageView)bindings[4],
                (ImageView)bindings[2],
                (LinearLayout)bindings[6],
                (TextView)bindings[3],
                (TextView)bindings[7],
                (TextView)bindings[5],
                (ConstraintLayout)bindings[0]);
        // Clears the layout tag on the root after mapping; setRootTag then stores this binding on
        // the root view so it can be found from that view.
        this.rootLayout.setTag((Object)null);
        this.setRootTag(root);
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
        // Reports every variable id as handled but stores nothing, so a variable set here has no
        // effect on any view.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0L;
        }
    }
}
