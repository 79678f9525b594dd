/*
 * Sets margins on the cloud disk panel from two Boolean variables, enabled and compact, and
 * observes no fields of its own. Each setter stores its value, sets a dirty bit and requests a
 * rebind. executeBindings then reads and clears the bits under a lock, derives each margin from
 * dimension resources and applies it through LoginCallback. Three bottom margins depend on enabled
 * alone; tvDescription's top and bottom margins depend on enabled and, only when enabled is true,
 * on compact. The login screen bindings include this layout and pass it to executeBindingsOn at
 * the end of their own passes.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.R;

import com.renvozo.library.account.BR;
import app.account.ui.LoginCallback;

public class CommonCloudDiskBindingImpl extends CommonCloudDiskBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts. Slots: 0 is the root, 1 to 4 are tagged views, 5 to 12 are found by
        // id.
        sIncludes = null;
        // Slots here must match the casts in the other constructor; for example
        // account_sdk_new_top_bar at 5 is cast to MeltaZaNewTopBar and iv_app_icon at 9 to
        // ImageView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.account_sdk_new_top_bar, 5);
        sViewsWithIds.put(R.id.iv_cloud_disk, 6);
        sViewsWithIds.put(R.id.tv_sub_title, 7);
        sViewsWithIds.put(R.id.iv_transport, 8);
        sViewsWithIds.put(R.id.iv_app_icon, 9);
        sViewsWithIds.put(R.id.tv_user_id, 10);
        sViewsWithIds.put(R.id.tv_policy, 11);
        sViewsWithIds.put(R.id.tv_operator, 12);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CommonCloudDiskBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 13 must be the highest slot index, 12, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public CommonCloudDiskBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed local fields, which is why onFieldChange has no cases. Arguments
        // follow the superclass constructor order, so reordering them would bind views to the
        // wrong fields or fail a cast.
        super(bindingComponent, root, 0
            , (com.renvozo.library.account.widget.MeltaZaNewTopBar) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            );
        // Only the root and the four tagged views have their tags cleared; views found by id keep
        // theirs.
        this.bgLyout.setTag(null);
        this.clyDiskBg.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDescription.setTag(null);
        this.tvTransport.setTag(null);
        setRootTag(root);
        // The first pass runs with both variables null, which binds as enabled false. bgLyout and
        // clyDiskBg get account_sdk_24_dp and tvTransport gets account_sdk_32_dp below them.
        // tvDescription gets account_sdk_12_dp on top and account_sdk_32_dp below.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 sits in both the 0x5 and 0x7 masks, so a full invalidate recomputes every
                // margin.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There is no included binding here, so only this binding's own bits count.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Both variable ids are accepted; a non-Boolean value throws ClassCastException, and any
        // other id returns false.
        if (BR.enabled == variableId) {
            setEnabled((java.lang.Boolean) variable);
        }
        else if (BR.compact == variableId) {
            setCompact((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEnabled(@Nullable java.lang.Boolean Enabled) {
        this.mEnabled = Enabled;
        synchronized(this) {
            // Bit 0x1 is in both masks, 0x5 and 0x7, so a change to enabled recomputes all five
            // margins.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.enabled);
        super.requestRebind();
    }
    @Override
    public void setCompact(@Nullable java.lang.Boolean Compact) {
        this.mCompact = Compact;
        synchronized(this) {
            // Bit 0x2 is only in the 0x7 mask, so a change to compact recomputes tvDescription's
            // margins but leaves bgLyout, clyDiskBg and tvTransport as they are.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.compact);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so every call returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock lets a setter that runs mid-pass set fresh bits
            // for another pass.
            mDirtyFlags = 0;
        }
        java.lang.Boolean enabled = mEnabled;
        java.lang.Boolean compact = mCompact;
        boolean EnabledBoolean = false;
        float ClyDiskBgAndroidDimenAccount_sdk_16_dpClyDiskBgAndroidDimenAccount_sdk_24_dp = 0;
        float TransportAndroidDimenAccount_sdk_32_dpTransportAndroidDimenAccount_sdk_24_dp = 0;
        float BgLyoutAndroidDimenAccount_sdk_16_dpBgLyoutAndroidDimenAccount_sdk_24_dp = 0;
        boolean CompactBooleanTrue = false;
        float CompactBooleanTrueTvDescriptionAndroidDimenAccount_sdk_8_dp = 0;
        float CompactBooleanTrueTvDescriptionAndroidDimenAccount_sdk_24_dp = 0;
        float EnabledBooleanFalseTvDescriptionAndroidDimenAccount_sdk_12_dp = 0;
        float EnabledBooleanFalseTvDescriptionAndroidDimenAccount_sdk_32_dp = 0;

        if ((dirtyFlags & 0x7L) != 0) {
                // enabled is read even when only compact changed, because tvDescription's margins
                // depend on both; a null value reads as false.
                if (enabled != null) {
                    // read Enabled
                    EnabledBoolean = enabled;
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(EnabledBoolean) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
            }
            // Bits 0x4000 and 0x10000 are set only when enabled is true. They gate the compact
            // read below, so compact is ignored while enabled is false or null.
            if((dirtyFlags & 0x7L) != 0) {
                if(EnabledBoolean) {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                }
            }
            // Example: with enabled true, clyDiskBg and bgLyout get account_sdk_16_dp and
            // tvTransport account_sdk_24_dp; with false or null they get account_sdk_24_dp,
            // account_sdk_24_dp and account_sdk_32_dp.
            if((dirtyFlags & 0x5L) != 0) {
                    // read Enabled ? @dimen/account_sdk_16_dp : @dimen/account_sdk_24_dp
                    ClyDiskBgAndroidDimenAccount_sdk_16_dpClyDiskBgAndroidDimenAccount_sdk_24_dp = clyDiskBg.getResources().getDimension(EnabledBoolean ? R.dimen.account_sdk_16_dp : R.dimen.account_sdk_24_dp);
                    // read Enabled ? @dimen/account_sdk_24_dp : @dimen/account_sdk_32_dp
                    TransportAndroidDimenAccount_sdk_32_dpTransportAndroidDimenAccount_sdk_24_dp = tvTransport.getResources().getDimension(EnabledBoolean ? R.dimen.account_sdk_24_dp : R.dimen.account_sdk_32_dp);
                    // read Enabled ? @dimen/account_sdk_16_dp : @dimen/account_sdk_24_dp
                    BgLyoutAndroidDimenAccount_sdk_16_dpBgLyoutAndroidDimenAccount_sdk_24_dp = EnabledBoolean ? bgLyout.getResources().getDimension(R.dimen.account_sdk_16_dp) : bgLyout.getResources().getDimension(R.dimen.account_sdk_24_dp);
            }
        }
        // Mask 0x14000 is 0x4000 plus 0x10000, so this block runs only on the enabled-true path; a
        // null compact reads as false.
        if ((dirtyFlags & 0x14000L) != 0) {
                if (compact != null) {
                    // read Compact
                    CompactBooleanTrue = compact;
                }
            if((dirtyFlags & 0x4000L) != 0) {
                if(CompactBooleanTrue) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x10000L) != 0) {
                if(CompactBooleanTrue) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

                // read Compact ? @dimen/account_sdk_8_dp : 0
                CompactBooleanTrueTvDescriptionAndroidDimenAccount_sdk_8_dp = (dirtyFlags & 0x4000L) != 0 && CompactBooleanTrue ? tvDescription.getResources().getDimension(R.dimen.account_sdk_8_dp) : 0;
                // read Compact ? @dimen/account_sdk_24_dp : 0
                CompactBooleanTrueTvDescriptionAndroidDimenAccount_sdk_24_dp = (dirtyFlags & 0x10000L) != 0 && CompactBooleanTrue ? tvDescription.getResources().getDimension(R.dimen.account_sdk_24_dp) : 0;
        }
        // Example: enabled and compact both true give tvDescription account_sdk_8_dp on top and
        // account_sdk_24_dp below. Enabled true with compact false or null gives 0 for both.
        // Enabled false or null gives account_sdk_12_dp on top and account_sdk_32_dp below,
        // whatever compact is.
        if ((dirtyFlags & 0x7L) != 0) {
                // read Enabled ? (Compact ? @dimen/account_sdk_8_dp : 0) : @dimen/account_sdk_12_dp
                EnabledBooleanFalseTvDescriptionAndroidDimenAccount_sdk_12_dp = !EnabledBoolean ? tvDescription.getResources().getDimension(R.dimen.account_sdk_12_dp) : CompactBooleanTrueTvDescriptionAndroidDimenAccount_sdk_8_dp;
                // read Enabled ? (Compact ? @dimen/account_sdk_24_dp : 0) : @dimen/account_sdk_32_dp
                EnabledBooleanFalseTvDescriptionAndroidDimenAccount_sdk_32_dp = !EnabledBoolean ? tvDescription.getResources().getDimension(R.dimen.account_sdk_32_dp) : CompactBooleanTrueTvDescriptionAndroidDimenAccount_sdk_24_dp;
        }

        // Runs only when enabled changed or after a full invalidate, since these three margins do
        // not use compact.
        if ((dirtyFlags & 0x5L) != 0) {
            LoginCallback.setMarginBottom(this.bgLyout, BgLyoutAndroidDimenAccount_sdk_16_dpBgLyoutAndroidDimenAccount_sdk_24_dp);
            LoginCallback.setMarginBottom(this.clyDiskBg, ClyDiskBgAndroidDimenAccount_sdk_16_dpClyDiskBgAndroidDimenAccount_sdk_24_dp);
            LoginCallback.setMarginBottom(this.tvTransport, TransportAndroidDimenAccount_sdk_32_dpTransportAndroidDimenAccount_sdk_24_dp);
        }
        // Runs for any change, as tvDescription's margins depend on both variables.
        if ((dirtyFlags & 0x7L) != 0) {
            LoginCallback.setMarginBottom(this.tvDescription, EnabledBooleanFalseTvDescriptionAndroidDimenAccount_sdk_32_dp);
            LoginCallback.setMarginTop(this.tvDescription, EnabledBooleanFalseTvDescriptionAndroidDimenAccount_sdk_12_dp);
        }
    }
    /**
     * Bits: 0x1 enabled, 0x2 compact, 0x4 full invalidate. Bits from 0x8 upward appear only on the
     * local copy inside executeBindings. The constructor's invalidateAll replaces the all-ones
     * start value with 0x4.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
