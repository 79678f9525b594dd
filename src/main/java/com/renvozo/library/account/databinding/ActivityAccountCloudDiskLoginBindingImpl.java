/*
 * Binds the login screen layout and its included cloud disk layout to one Boolean variable,
 * checked. setChecked stores the value, sets a dirty bit and requests a rebind. executeBindings
 * then reads the bits and picks one of two top margins each for container and tipText from
 * dimension resources, applying them through LoginCallback.setMarginTop. The included
 * CommonCloudDiskBinding is invalidated along with this binding, shares its lifecycle owner,
 * counts toward hasPendingBindings and is handed to executeBindingsOn at the end of every pass.
 * Dirty bits live in mDirtyFlags and are read and cleared under a lock on this object.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.renvozo.library.account.R;

import com.renvozo.library.account.BR;
import app.account.ui.LoginCallback;

public class ActivityAccountCloudDiskLoginBindingImpl extends ActivityAccountCloudDiskLoginBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots: 0 is the root, 1 and 2 are tagged views, 3 holds the included
        // common_cloud_disk placed inside the root (index 0), and 4 to 8 are views looked up by
        // id; the count 9 passed to mapBindings must match.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"common_cloud_disk"},
            new int[] {3},
            new int[] {R.layout.common_cloud_disk});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_slogan_bg, 4);
        sViewsWithIds.put(R.id.tv_login_quick_number, 5);
        sViewsWithIds.put(R.id.tv_login_operator, 6);
        sViewsWithIds.put(R.id.btn_login_quick, 7);
        sViewsWithIds.put(R.id.btn_login_with_sms, 8);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityAccountCloudDiskLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root once and fills the nine-entry array from the tags,
        // the include table and the id table; the other constructor then casts each entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ActivityAccountCloudDiskLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is one observed local field, the included binding, whose changes reach
        // onFieldChange as field 0; each cast must match the view type in the layout or
        // construction throws ClassCastException.
        super(bindingComponent, root, 1
            , (com.renvozo.library.account.widget.AccountCustomButton) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (CommonCloudDiskBinding) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        setContainedBinding(this.cloudDiskLayout);
        // The tags were only needed by mapBindings to find these views; clearing them leaves each
        // view's tag free for other use.
        this.container.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tipText.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // The first pass runs with checked still null, so the margins take their false values even
        // if checked is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, so this drops pending 0x1 and 0x2 bits; 0x4 lies inside the
                // 0x6 mask, so margins are recomputed.
                mDirtyFlags = 0x4L;
        }
        // The included layout is invalidated too, so a full rebind covers both layouts.
        cloudDiskLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts as pending here.
        if (cloudDiskLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.checked == variableId) {
            // A non-Boolean value passed under BR.checked throws ClassCastException here.
            setChecked((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChecked(@Nullable java.lang.Boolean Checked) {
        // The value is stored before the bit is set under the lock, so a pass that sees bit 0x2
        // also reads the new value.
        this.checked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers hear of the change now; the views change only when the requested rebind runs.
        notifyPropertyChanged(BR.checked);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so both layouts follow one lifecycle.
        cloudDiskLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCloudDisk((CommonCloudDiskBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeCloudDisk(CommonCloudDiskBinding CloudDisk, int fieldId) {
        // Only BR._all sets bit 0x1; single-property changes return false. Bit 0x1 is outside the
        // 0x6 mask, so it rebinds the included layout without touching the margins.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter running during the pass sets
            // fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean checked = this.checked;
        float javaLangFloatMboundView2AndroidDimenAccount_sdk_24_dpMboundView2AndroidDimenAccount_sdk_36_dp = 0;
        boolean CheckedBooleanTrueCheckedBooleanFalse = false;
        float javaLangFloatMboundView1AndroidDimenAccount_sdk_12_dpMboundView1AndroidDimenAccount_sdk_24_dp = 0;

        if ((dirtyFlags & 0x6L) != 0) {
                // Mask 0x6 is the checked bit plus the full-invalidate bit; a null checked stays
                // false.
                if (checked != null) {
                    // read Checked
                    CheckedBooleanTrueCheckedBooleanFalse = checked;
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(CheckedBooleanTrueCheckedBooleanFalse) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

                // read Checked ? @dimen/account_sdk_24_dp : @dimen/account_sdk_36_dp
                javaLangFloatMboundView2AndroidDimenAccount_sdk_24_dpMboundView2AndroidDimenAccount_sdk_36_dp = CheckedBooleanTrueCheckedBooleanFalse ? container.getResources().getDimension(R.dimen.account_sdk_24_dp) : container.getResources().getDimension(R.dimen.account_sdk_36_dp);
                // read Checked ? @dimen/account_sdk_12_dp : @dimen/account_sdk_24_dp
                javaLangFloatMboundView1AndroidDimenAccount_sdk_12_dpMboundView1AndroidDimenAccount_sdk_24_dp = CheckedBooleanTrueCheckedBooleanFalse ? tipText.getResources().getDimension(R.dimen.account_sdk_12_dp) : tipText.getResources().getDimension(R.dimen.account_sdk_24_dp);
        }
        // Example: checked true puts account_sdk_24_dp above container and account_sdk_12_dp above
        // tipText; false or null puts account_sdk_36_dp and account_sdk_24_dp. getDimension gives
        // these as pixels.
        if ((dirtyFlags & 0x6L) != 0) {
            LoginCallback.setMarginTop(this.container, javaLangFloatMboundView2AndroidDimenAccount_sdk_24_dpMboundView2AndroidDimenAccount_sdk_36_dp);
            LoginCallback.setMarginTop(this.tipText, javaLangFloatMboundView1AndroidDimenAccount_sdk_12_dpMboundView1AndroidDimenAccount_sdk_24_dp);
        }
        // Runs on every pass, even when only bit 0x1 was set.
        executeBindingsOn(cloudDiskLayout);
    }
    /**
     * Bits: 0x1 included binding changed, 0x2 checked changed, 0x4 full invalidate. The all-ones
     * start value is replaced with 0x4 by the constructor's invalidateAll.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
