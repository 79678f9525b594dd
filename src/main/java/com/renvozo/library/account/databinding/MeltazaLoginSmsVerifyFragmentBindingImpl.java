/*
 * Keeps the SMS verify-code screen in step with four bound values: area code, phone number, scene
 * type and whether the countdown is enabled. Each setter stores its value, sets one bit in
 * mDirtyFlags and asks for a rebind. executeBindings takes a snapshot of the bits, clears them
 * under the object lock and rewrites only the views whose inputs changed. Area code and phone
 * number make up the subtitle text. Scene type and the countdown flag together decide the root
 * layout ratio, the code view's top offset, and the subtitle's visibility and offset.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvozo.library.account.R;
import com.renvozo.library.account.common.enums.SceneType;

import com.renvozo.library.account.BR;
import app.account.ui.LoginCallback;

/**
 * DataBinding执行类，对应xml/meltaza_login_sms_verify_fragment
 */
public class MeltazaLoginSmsVerifyFragmentBindingImpl extends MeltazaLoginSmsVerifyFragmentBinding {

    /**
     * Null, so mapBindings resolves no included layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;

        // Slots 3 to 5 are found by view id; slots 0 to 2 hold the views whose tags the
        // constructor clears.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tv_error_hint, 3);
        viewIdMap.put(R.id.tv_remain_time, 4);
        viewIdMap.put(R.id.tv_login_voice_code, 5);
    }

    /**
     * Bits for pending changes: 0x1 areaCode, 0x2 phoneNumber, 0x4 sceneType, 0x8 countdownEnabled
     * and 0x10 full invalidation. Higher bits appear only on the local copy in executeBindings.
     * The -1 start value is replaced by invalidateAll in the constructor.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;


    public MeltazaLoginSmsVerifyFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five views passed to the parent.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdMap));
    }

    public MeltazaLoginSmsVerifyFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.renvozo.library.account.widget.AccountVerifyCodeView) bindings[2]
                , (com.renvozo.library.account.widget.AccountHighLightTextView) bindings[3]
                , (com.renvozo.library.account.widget.AccountHighLightTextView) bindings[5]
                , (com.renvozo.library.account.widget.AccountCustomSubTitleTextView) bindings[1]
                , (com.renvozo.library.account.widget.AccountCustomPressedTextView) bindings[4]
        );
        this.verifyCodeView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subTitleView.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which writes every bound view from the current field values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of every mask that executeBindings tests (0x13, 0x14, 0x18, 0x1c), so
            // it forces a full rewrite.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for unknown ids. The countdownEnabled value must be a non-null Boolean because
     * it is unboxed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.areaCode == variableId) {
            setAreaCode((java.lang.String) variable);
        } else if (BR.phoneNumber == variableId) {
            setPhoneNumber((java.lang.String) variable);
        } else if (BR.sceneType == variableId) {
            setSceneType((SceneType) variable);
        } else {
            if (BR.countdownEnabled != variableId) {
                return false;
            }
            setCountdownEnabled((Boolean) variable);
        }
        return true;
    }

    @Override
    public void setSceneType(@Nullable com.renvozo.library.account.common.enums.SceneType SceneType) {
        this.mSceneType = SceneType;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.sceneType);
        super.requestRebind();
    }

    @Override
    public void setCountdownEnabled(boolean CountdownEnabled) {
        this.mCountdownEnabled = CountdownEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.countdownEnabled);
        super.requestRebind();
    }

    @Override
    public void setPhoneNumber(@Nullable java.lang.String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.phoneNumber);
        super.requestRebind();
    }

    @Override
    public void setAreaCode(@Nullable java.lang.String AreaCode) {
        this.mAreaCode = AreaCode;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.areaCode);
        super.requestRebind();
    }

    /**
     * No observed fields exist (local field count 0), so nothing reports a change here.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The snapshot and clear happen under the lock, so setter calls made during this pass
        // trigger another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String areaCode = this.mAreaCode;
        java.lang.String phoneNumber = this.mPhoneNumber;
        com.renvozo.library.account.common.enums.SceneType sceneType = this.mSceneType;
        boolean countdownEnabled = this.mCountdownEnabled;
        java.lang.String bUNDLEresult = null;
        float bUNDLEsubTitleViewTopMargin = 0;
        int bUNDLEcountdownEnabledVisible = 0;
        boolean isBottomIsHalfScreen = false;
        boolean isBottomIsFullScreen = true;
        boolean isFullScreen = false;
        boolean isHalfScreen = false;
        float verifyCodeViewTopMargin = 0;
        float rootLayoutAlpha = 0;
        float areaCode2 = 0;
        // Rebuilt when either part or everything changes. areaCode and phoneNumber go in as format
        // arguments in that order, and null values are passed through as they are.
        if ((dirtyFlags & 0x13L) != 0) {
            bUNDLEresult = this.subTitleView.getResources().getString(R.string.accoun_verification_code_sent_via_sms, areaCode, phoneNumber);
        }
        // Bit 0x100 marks full screen and bit 0x8000 marks any scene that is not half screen; the
        // countdown block below reads them to decide which values to compute. A null scene type is
        // neither full nor half.
        if ((dirtyFlags & 0x1cL) != 0) {
            isFullScreen = sceneType == SceneType.FULL_SCREEN;
            isHalfScreen = sceneType == SceneType.HALF_SCREEN;
            if ((dirtyFlags & 0x1cL) != 0) {
                if (isFullScreen) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x14L) != 0) {
                if (isHalfScreen) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (isHalfScreen) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            // Subtitle offset: account_sdk_16_dp in half screen, 0 otherwise.
            if ((dirtyFlags & 0x14L) != 0) {
                if (isHalfScreen) {
                    bUNDLEsubTitleViewTopMargin = this.subTitleView.getResources().getDimension(R.dimen.account_sdk_16_dp);
                } else {
                    bUNDLEsubTitleViewTopMargin = 0;
                }
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {
            if ((dirtyFlags & 0x18L) != 0) {
                if (countdownEnabled) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x100L) != 0) {
                if (countdownEnabled) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            // The subtitle is shown only while the countdown is enabled.
            if (countdownEnabled) {
                bUNDLEcountdownEnabledVisible = View.VISIBLE;
            } else {
                bUNDLEcountdownEnabledVisible = View.GONE;
            }
        }
        if ((dirtyFlags & 0x8100L) != 0) {
            if ((dirtyFlags & 0x18L) != 0) {
                if (countdownEnabled) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x100L) != 0) {
                if (countdownEnabled) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            // In full screen the root ratio is 0.3 with the countdown on and 0.4 with it off.
            if ((dirtyFlags & 0x100L) != 0) {
                if (countdownEnabled) {
                    rootLayoutAlpha = 0.3f;
                } else {
                    rootLayoutAlpha = 0.4f;
                }
            }
            // Outside half screen, the code view gets the account_sdk_60_dp offset only while the
            // countdown is enabled.
            if ((dirtyFlags & 0x8000L) != 0) {
                isBottomIsHalfScreen = !countdownEnabled;
            }
        }

        // Full screen with the countdown on gives ratio 0.3 and isBottomIsFullScreen false, so the
        // offset is account_sdk_60_dp. Full screen with it off gives 0.4 and account_sdk_32_dp.
        // Half screen gives 0.5 and account_sdk_32_dp whatever the countdown. Any other scene
        // gives 0.5 and follows the countdown the same way full screen does.
        if ((dirtyFlags & 0x1cL) != 0) {
            if (isFullScreen) {
                areaCode2 = rootLayoutAlpha;
            } else {
                areaCode2 = 0.5f;
            }
            if (!isHalfScreen) {
                isBottomIsFullScreen = isBottomIsHalfScreen;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (isBottomIsFullScreen) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if (isBottomIsFullScreen) {
                verifyCodeViewTopMargin = this.verifyCodeView.getResources().getDimension(R.dimen.account_sdk_32_dp);
            } else {
                verifyCodeViewTopMargin = this.verifyCodeView.getResources().getDimension(R.dimen.account_sdk_60_dp);
            }
        }
        // Guarded by 0x1c because both values depend on scene type and the countdown flag.
        if ((dirtyFlags & 0x1cL) != 0) {
            LoginCallback.setTopOffset(this.verifyCodeView, verifyCodeViewTopMargin);
            LoginCallback.setRatio(this.rootLayout, areaCode2);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.subTitleView, bUNDLEresult);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.subTitleView.setVisibility(bUNDLEcountdownEnabledVisible);
        }
        // The subtitle's offset depends on scene type alone, which is why this write uses the
        // narrower 0x14 mask.
        if ((dirtyFlags & 0x14L) != 0) {
            LoginCallback.setTopOffset(this.subTitleView, bUNDLEsubTitleViewTopMargin);
        }
    }

}
