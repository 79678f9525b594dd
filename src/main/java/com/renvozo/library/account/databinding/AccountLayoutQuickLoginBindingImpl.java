/*
 * Binds three variables to the quick-login views using one dirty bit each: 1 for alpha, 2 for the
 * view model, 4 for scale, with 8 set by invalidateAll. Each setter stores its value, sets its
 * bit, notifies observers and requests a rebind. executeBindings then takes and clears the flags
 * under the lock and updates only the views whose bit, or the invalidate bit, is set. Slots 1 to 4
 * are found by binding tags; the two ids in the static map fill slots 5 and 6.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel;
import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountCustomCancelButton;

import com.renvozo.library.account.BR;
import app.library.account.core.binding.BindingAdapters;

public class AccountLayoutQuickLoginBindingImpl extends AccountLayoutQuickLoginBinding {
    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Id-marked views take the slots after the four tagged ones, giving an array of 7 with the
        // root at 0.
        sparseIntArray.put(R.id.btn_login_quick, 5);
        sViewsWithIds.put(R.id.fragment_agree_rule_content, 6);
    }

    @NonNull
    public final ConstraintLayout mboundView0;
    public long mDirtyFlags;

    public AccountLayoutQuickLoginBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        long j;
        // Takes and resets the flags together so that a setter running during this pass leaves its
        // bit for the next pass.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        float alphaValue = this.mAlphaValue;
        AccountQuickLoginViewModel viewModel = this.mViewModel;
        float scaleValue = this.mScaleValue;
        // Each mask adds the invalidate bit 8 to one variable's bit: 9 is alpha, 0xa the view
        // model, 0xc scale. After setScaleValue the flags are 4, so 4 & 9 and 4 & 0xa are 0 and
        // only the content frame updates; after construction the flags are 8 and all three mask
        // tests pass.
        long alphaDirty = 9L & j;
        long viewModelDirty = 0xaL & j;
        String primaryTextValue = null;
        String secondaryTextValue;
        // A dirty but null view model leaves both strings null, so the texts below are cleared
        // rather than skipped.
        if (viewModelDirty != 0L && viewModel != null) {
            primaryTextValue = viewModel.getOperatorNumber();
            secondaryTextValue = viewModel.getOperatorServiceText();
        } else {
            secondaryTextValue = null;
        }
        long scaleDirty = j & 0xcL;
        if (alphaDirty != 0L) {
            BindingAdapters.bindFloat(this.cancelButton, alphaValue);
        }
        if (scaleDirty != 0L) {
            BindingAdapters.bindFloat(this.contentLayout, scaleValue);
        }
        if (viewModelDirty != 0L) {
            // Both texts are set together whenever the view model bit or the invalidate bit is
            // set.
            TextViewBindingAdapter.setText(this.primaryText, primaryTextValue);
            TextViewBindingAdapter.setText(this.secondaryText, secondaryTextValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 matches every mask in executeBindings, so the next pass reapplies all three
            // variables.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    public void setAlphaValue(float f3) {
        this.mAlphaValue = f3;
        synchronized (this) {
            // OR keeps the other variables' pending bits, so changes made before the next pass add
            // up.
            this.mDirtyFlags |= 1;
        }
        // Observers are told about the change before the rebind is scheduled.
        super.notifyPropertyChanged(BR.alphaValue);
        super.requestRebind();
    }

    @Override
    public void setScaleValue(float f3) {
        this.mScaleValue = f3;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        super.notifyPropertyChanged(BR.scaleValue);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable AccountQuickLoginViewModel accountQuickLoginViewModel) {
        this.mViewModel = accountQuickLoginViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        super.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int i, @Nullable Object obj) {
        // The float variables are unboxed from Float, so they need a non-null value; ids this
        // binding does not know return false.
        if (BR.alphaValue == i) {
            setAlphaValue((Float) obj);
        } else if (BR.viewModel == i) {
            setViewModel((AccountQuickLoginViewModel) obj);
        } else if (BR.scaleValue != i) {
            return false;
        } else {
            setScaleValue((Float) obj);
        }
        return true;
    }

    public AccountLayoutQuickLoginBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Slot 3 is the cancel button and slot 4 the content frame; slot 2 becomes primaryText and
        // slot 1 secondaryText.
        super(dataBindingComponent, view, 0, (AccountCustomButton) objArr[5], (AccountCustomCancelButton) objArr[3], (FrameLayout) objArr[4], (FrameLayout) objArr[6], (TextView) objArr[2], (TextView) objArr[1]);
        // Marks everything dirty; invalidateAll below then replaces this with bit 8.
        this.mDirtyFlags = -1;
        // Clears the binding tags on each view that was found by tag.
        this.cancelButton.setTag(null);
        this.contentLayout.setTag(null);
        ConstraintLayout constraintLayout = (ConstraintLayout) objArr[0];
        this.mboundView0 = constraintLayout;
        constraintLayout.setTag(null);
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
