/*
 * Binds the SMS login layout and its included cloud disk layout to one Boolean variable, enabled.
 * setEnabled stores the value in mEnabled, sets a dirty bit and requests a rebind. executeBindings
 * then picks a top margin for frameLayout and descriptionText from dimension resources and applies
 * it with LoginCallback.setMarginTop. The included cloudDiskBinding is invalidated alongside this
 * binding, shares its lifecycle owner, counts toward hasPendingBindings and is handed to
 * executeBindingsOn at the end of every pass. Bits are read and cleared under a lock on this
 * object.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.renvozo.library.account.R;

import com.renvozo.library.account.BR;
import app.account.ui.LoginCallback;

public class ActivityAccountCloudDiskSmsLoginBindingImpl extends ActivityAccountCloudDiskSmsLoginBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots: 0 is the root, 1 (descriptionText) and 2 (frameLayout) are tagged views, 3
        // holds the included common_cloud_disk inside the root, and 4 to 9 are found by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"common_cloud_disk"},
            new int[] {3},
            new int[] {R.layout.common_cloud_disk});
        // Each slot must agree with the cast in the other constructor; for example
        // et_login_phone_num at 5 is cast to MeltaZaClearEditText.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_slogan_bg, 4);
        sViewsWithIds.put(R.id.et_login_phone_num, 5);
        sViewsWithIds.put(R.id.cly_verify_code, 6);
        sViewsWithIds.put(R.id.et_login_phone_password, 7);
        sViewsWithIds.put(R.id.btn_login_get_sms, 8);
        sViewsWithIds.put(R.id.btn_login_quick, 9);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityAccountCloudDiskSmsLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ActivityAccountCloudDiskSmsLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the superclass constructor: slot 8 becomes smsButton, 9
        // quickLoginButton, 6 clyVerifyCode, 3 cloudDiskBinding, 5 phoneNumEdit, 7 passwordEdit, 2
        // frameLayout, 4 sloganImage, 1 descriptionText. The 1 is one observed local field, the
        // included binding.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (com.renvozo.library.account.widget.AccountCustomButton) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (CommonCloudDiskBinding) bindings[3]
            , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[5]
            , (android.widget.EditText) bindings[7]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        setContainedBinding(this.cloudDiskBinding);
        // Only the root and the two tagged views have their tags cleared; views found by id keep
        // theirs.
        this.frameLayout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        // The first pass runs with enabled null, setting account_sdk_36_dp above frameLayout and
        // account_sdk_24_dp above descriptionText.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops pending 0x1 and 0x2 bits; 0x4 alone falls inside the 0x6 mask,
                // so the margins are recomputed.
                mDirtyFlags = 0x4L;
        }
        cloudDiskBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts here.
        if (cloudDiskBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.enabled == variableId) {
            // A non-Boolean value throws ClassCastException; any other variable id returns false.
            setEnabled((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEnabled(@Nullable java.lang.Boolean Enabled) {
        // Stored before the bit is set under the lock, so a pass that sees bit 0x2 also sees the
        // new value.
        this.mEnabled = Enabled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.enabled);
        // Views change only when the requested rebind runs, not inside this call.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner down so the included layout follows the same lifecycle.
        cloudDiskBinding.setLifecycleOwner(lifecycleOwner);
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
        // Only BR._all marks bit 0x1. Because 0x1 is outside the 0x6 mask, the pass rebinds the
        // included layout and leaves the margins alone.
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
            // Copying and clearing under the lock keeps a concurrent setEnabled from being lost:
            // its bit lands in the new mDirtyFlags and brings another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean enabled = mEnabled;
        float javaLangFloatMboundView2AndroidDimenAccount_sdk_24_dpMboundView2AndroidDimenAccount_sdk_36_dp = 0;
        float javaLangFloatDescriptionTextAndroidDimenAccount_sdk_12_dpDescriptionTextAndroidDimenAccount_sdk_24_dp = 0;
        boolean EnabledBooleanTrueEnabledBooleanFalse = false;

        if ((dirtyFlags & 0x6L) != 0) {
                // A null enabled, like false, selects the larger margins.
                if (enabled != null) {
                    // read Enabled
                    EnabledBooleanTrueEnabledBooleanFalse = enabled;
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(EnabledBooleanTrueEnabledBooleanFalse) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

                // read Enabled ? @dimen/account_sdk_24_dp : @dimen/account_sdk_36_dp
                javaLangFloatMboundView2AndroidDimenAccount_sdk_24_dpMboundView2AndroidDimenAccount_sdk_36_dp = EnabledBooleanTrueEnabledBooleanFalse ? frameLayout.getResources().getDimension(R.dimen.account_sdk_24_dp) : frameLayout.getResources().getDimension(R.dimen.account_sdk_36_dp);
                // read Enabled ? @dimen/account_sdk_12_dp : @dimen/account_sdk_24_dp
                javaLangFloatDescriptionTextAndroidDimenAccount_sdk_12_dpDescriptionTextAndroidDimenAccount_sdk_24_dp = EnabledBooleanTrueEnabledBooleanFalse ? descriptionText.getResources().getDimension(R.dimen.account_sdk_12_dp) : descriptionText.getResources().getDimension(R.dimen.account_sdk_24_dp);
        }
        // Example: enabled true puts account_sdk_24_dp above frameLayout and account_sdk_12_dp
        // above descriptionText; false or null puts account_sdk_36_dp and account_sdk_24_dp, all
        // as pixels from getDimension.
        if ((dirtyFlags & 0x6L) != 0) {
            LoginCallback.setMarginTop(this.frameLayout, javaLangFloatMboundView2AndroidDimenAccount_sdk_24_dpMboundView2AndroidDimenAccount_sdk_36_dp);
            LoginCallback.setMarginTop(this.descriptionText, javaLangFloatDescriptionTextAndroidDimenAccount_sdk_12_dpDescriptionTextAndroidDimenAccount_sdk_24_dp);
        }
        // Runs on every pass, even when only bit 0x1 was set.
        executeBindingsOn(cloudDiskBinding);
    }
    /**
     * Bits: 0x1 included binding, 0x2 enabled, 0x4 full invalidate; the constructor's
     * invalidateAll replaces the all-ones start value with 0x4.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
