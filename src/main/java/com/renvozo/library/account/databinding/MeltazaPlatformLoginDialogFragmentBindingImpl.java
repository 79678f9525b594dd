/*
 * Builds the dialog's binding from a ConstraintLayout root that holds one included layout, and
 * ties that nested binding to this one. Invalidation, pending checks, lifecycle owner and
 * execution each pass down to the nested binding. A whole-object change from it sets bit 0x1 of
 * the dirty flags. A rebind clears the flags and then executes the nested binding, since there are
 * no variables here.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvozo.library.account.R;

import com.renvozo.library.account.BR;

public class MeltazaPlatformLoginDialogFragmentBindingImpl extends MeltazaPlatformLoginDialogFragmentBinding {

    @Nullable
    public static final IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: 0 the root, 1 the included binding, and 2 to 4 the title view, recycler view
        // and content frame.
        sIncludes = new IncludedLayouts(5);
        // The include belongs to the root in slot 0, and the binding it produces is stored in slot
        // 1.
        sIncludes.setIncludes(0
            , new String[] {"account_platform_expandable_fragment"}
            , new int[] {1}
            , new int[] {R.layout.account_platform_expandable_fragment});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.fragment_agree_rule_content, 4);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;

    public MeltazaPlatformLoginDialogFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 matches the slot count above; a mismatch would break the bindings[4] cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public MeltazaPlatformLoginDialogFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 is the nested binding, observed as field id 0.
        super(bindingComponent, root, 1
            , (com.renvozo.library.account.databinding.AccountPlatformExpandableFragmentBinding) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.renvozo.library.account.widget.AccountHalfScreenTitleView) bindings[2]
            );
        // Makes this the containing binding, so rebind requests from the nested binding go through
        // it.
        setContainedBinding(this.expandableFragment);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks invalidate-all; 0x1 is set only by onFragmentBindingChanged.
                mDirtyFlags = 0x2L;
        }
        // Invalidating the child here keeps both bindings dirty together.
        expandableFragment.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A dirty nested binding makes the whole dialog binding report pending work.
        if (expandableFragment.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The nested binding needs the same owner to observe lifecycle-aware data.
        expandableFragment.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Id 0 is the only tracked field, the nested binding; other ids return false.
                return onFragmentBindingChanged((com.renvozo.library.account.databinding.AccountPlatformExpandableFragmentBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onFragmentBindingChanged(com.renvozo.library.account.databinding.AccountPlatformExpandableFragmentBinding FragmentBinding, int fieldId) {
        // For example, a change with BR._all sets bit 0x1 and returns true, while any other field
        // id returns false and changes nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the nested binding's pending work after this binding's flags are reset.
        executeBindingsOn(expandableFragment);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
