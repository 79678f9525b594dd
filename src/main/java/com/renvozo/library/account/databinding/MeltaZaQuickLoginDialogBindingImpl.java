/*
 * Binds a dialog layout whose root holds an included quick-login layout and a title view, and
 * passes one view model down to the included binding. Three dirty bits drive executeBindings. 0x4,
 * set by invalidateAll, pushes dimension values into the child. 0x2, set by the view model setter,
 * or 0x4 pushes the view model. 0x1 is raised when the child reports a whole-object change.
 * Invalidation, pending checks and the lifecycle owner all reach the child, and each pass ends by
 * running the child's bindings.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.renvozo.library.account.BR;
import com.renvozo.library.account.R;

public class MeltaZaQuickLoginDialogBindingImpl extends MeltaZaQuickLoginDialogBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: 0 is the root, 1 is the included quick-login layout and 2 is the title
        // view. setIncludes on slot 0 records that the root contains the include placed in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_quick_login"},
            new int[] {1},
            new int[] {R.layout.account_layout_quick_login});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 2);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public MeltaZaQuickLoginDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public MeltaZaQuickLoginDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: field 0 is the included binding, watched through
        // onFieldChange.
        super(bindingComponent, root, 1
            , (com.renvozo.library.account.databinding.AccountLayoutQuickLoginBinding) bindings[1]
            , (com.renvozo.library.account.widget.AccountHalfScreenTitleView) bindings[2]
            );
        // Registering the child as a contained binding links it to this binding, so its changes
        // can arrive as local field 0.
        setContainedBinding(this.layoutQuickLogin);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 is set. On the next pass it runs the dimension setters, and through the
                // 0x6 mask it also pushes the view model.
                mDirtyFlags = 0x4L;
        }
        // The child is invalidated too, so its own views rebind and not only the values handed
        // into it.
        layoutQuickLogin.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending work for the dialog.
        if (layoutQuickLogin.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the quickLoginViewModel id is handled; any other id sets variableSet to false.
        if (BR.quickLoginViewModel == variableId) {
            setQuickLoginViewModel((com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setQuickLoginViewModel(@Nullable com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel QuickLoginViewModel) {
        this.mViewModel = QuickLoginViewModel;
        synchronized(this) {
            // OR keeps any other pending bits. 0x2 is caught by the 0x6 mask in executeBindings.
            mDirtyFlags |= 0x2L;
        }
        // Listeners on this binding are notified before requestRebind schedules the pass.
        notifyPropertyChanged(BR.quickLoginViewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner, so any lifecycle-aware observation inside it follows this
        // binding's owner.
        layoutQuickLogin.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0, the included binding, is the only watched field; any other id returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeQuickLoginLayout((com.renvozo.library.account.databinding.AccountLayoutQuickLoginBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeQuickLoginLayout(AccountLayoutQuickLoginBinding QuickLoginLayout, int fieldId) {
        // Only a whole-object change (BR._all) sets 0x1 and returns true. A change reported for
        // one specific property id returns false and sets nothing.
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
        // The flags are copied and zeroed inside the lock. A change arriving during the pass then
        // sets bits for a later pass instead of being wiped by this one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel quickLoginViewModel = mViewModel;
        // Example: after invalidateAll, dirtyFlags is 0x4, so both dimension setters run, and 0x4
        // & 0x6 is nonzero, so the view model is pushed too. After setQuickLoginViewModel alone,
        // dirtyFlags is 0x2, so only the view model is pushed.
        if ((dirtyFlags & 0x4L) != 0) {
            this.layoutQuickLogin.setScaleValue(getRoot().getResources().getDimension(R.dimen.account_sdk_20_dp));
            this.layoutQuickLogin.setAlphaValue(getRoot().getResources().getDimension(R.dimen.account_sdk_20_dp));
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.layoutQuickLogin.setViewModel(quickLoginViewModel);
        }
        // Runs the child's pending bindings last, after its inputs have been set in this pass.
        executeBindingsOn(layoutQuickLogin);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutQuickLogin
        flag 1 (0x2L): quickLoginViewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
