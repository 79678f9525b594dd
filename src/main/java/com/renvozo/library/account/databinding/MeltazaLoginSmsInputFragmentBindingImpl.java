/*
 * Keeps the SMS phone-input screen's views in step with four bound values: whether password login
 * is visible, the scene type, whether login is enabled and whether rules are accepted. Each setter
 * stores its value, sets one bit in mDirtyFlags and asks for a rebind. executeBindings later takes
 * and clears those bits under the object lock, works out visibilities, margins and constraint
 * targets, and writes only the results whose inputs changed. invalidateAll sets a separate bit
 * that every mask in executeBindings contains, so the first pass after construction writes
 * everything. Margins and constraints are passed to LoginCallback static helpers rather than set
 * on the views directly.
 */
package com.renvozo.library.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;
import com.renvozo.library.account.common.enums.SceneType;

import com.renvozo.library.account.BR;
import app.account.ui.LoginCallback;

/**
 * DataBinding执行类，对应xml/meltaza_login_sms_input_fragment
 */
public class MeltazaLoginSmsInputFragmentBindingImpl extends MeltazaLoginSmsInputFragmentBinding {

    /**
     * Null, so mapBindings resolves no included layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;

        // Maps view ids to slots 5 to 10 of the bindings array; slots 0 to 4 hold the views whose
        // tags the constructor clears.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.tv_login_areacode, 5);
        viewIdMap.put(R.id.et_login_phone, 6);
        viewIdMap.put(R.id.divider_line, 7);
        viewIdMap.put(R.id.btn_login_get_sms, 8);
        viewIdMap.put(R.id.btn_skip_bind, 9);
        viewIdMap.put(R.id.tv_phone_unavailable, 10);
    }

    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Inner container taken from slot 1; executeBindings gives it the constraint-to-parent value,
     * the constraint-to-view id and a top margin.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Bits for pending changes: 0x1 passwordLoginVisible, 0x2 sceneType, 0x4 loginEnabled, 0x8
     * rulesAccepted and 0x10 full invalidation. Higher bits are set only on the local copy inside
     * executeBindings, to record which branch a value took. Setters, invalidateAll and
     * executeBindings touch it only inside synchronized (this).
     */
    public long mDirtyFlags;


    /**
     * Finds the 11 views this binding holds, by tag and through viewIdMap, then hands the array to
     * the other constructor.
     */
    public MeltazaLoginSmsInputFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includedLayouts, viewIdMap));
    }

    /**
     * Passes slots to the parent in the parent's parameter order, which is not slot order; for
     * example, slot 8 is the first view argument. Each cast has to match the view that sits in
     * that slot, or construction fails with a ClassCastException.
     */
    public MeltazaLoginSmsInputFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.renvozo.library.account.widget.AccountCustomButton) bindings[8]
                , (com.renvozo.library.account.widget.AccountHighLightTextView) bindings[9]
                , (com.renvozo.library.account.widget.AccountCustomDividerLine) bindings[7]
                , (com.renvozo.library.account.widget.MeltaZaClearEditText) bindings[6]
                , (android.widget.FrameLayout) bindings[3]
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (com.renvozo.library.account.widget.AccountHighLightTextView) bindings[2]
                , (android.widget.TextView) bindings[10]
        );
        // Replaced straight away by invalidateAll below, which sets only the 0x10 bit.
        this.mDirtyFlags = -1L;
        // Clears the tags that located these views during mapping, so afterwards they carry no
        // binding tag.
        this.firstContainer.setTag(null);
        this.secondContainer.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.secondHighlightTextView.setTag(null);
        // Links the root view to this binding object.
        setRootTag(root);
        // Schedules the first executeBindings, so every bound view gets its state from the current
        // field values.
        invalidateAll();
    }

    /**
     * Uses 0x10 because every mask that executeBindings tests (0x11, 0x12, 0x13, 0x18, 0x1c)
     * contains it, so this one bit forces every derived value to be recomputed and written.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True from construction until a pass clears the flags, and true again after any setter runs.
     */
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
     * Sends a variable id to its setter and returns false for ids this binding does not handle.
     * The BR.countdownEnabled id goes to setRulesAccepted. The boolean values must be non-null
     * Booleans, because they are unboxed into boolean parameters.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.passwordLoginVisible == variableId) {
            setPasswordLoginVisible((Boolean) variable);
        } else if (BR.sceneType == variableId) {
            setSceneType((SceneType) variable);
        } else if (BR.loginEnabled == variableId) {
            setLoginEnabled((Boolean) variable);
        } else {
            if (BR.countdownEnabled != variableId) {
                return false;
            }
            setRulesAccepted((Boolean) variable);
        }
        return true;
    }

    /**
     * Sets bit 0x8 and reports the change under BR.countdownEnabled, the same id that setVariable
     * sends here. The value controls secondContainer's visibility and gates the login-enabled
     * results in executeBindings.
     */
    @Override
    public void setRulesAccepted(boolean RulesAccepted) {
        this.mRulesAccepted = RulesAccepted;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.countdownEnabled);
        super.requestRebind();
    }

    /**
     * Sets bit 0x4; this value takes effect only when rules are also accepted.
     */
    @Override
    public void setLoginEnabled(boolean LoginEnabled) {
        this.mLoginEnabled = LoginEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.loginEnabled);
        super.requestRebind();
    }

    /**
     * Sets bit 0x2. Null is allowed and counts as neither full nor half screen.
     */
    @Override
    public void setSceneType(@Nullable com.renvozo.library.account.common.enums.SceneType SceneType) {
        this.mSceneType = SceneType;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.sceneType);
        super.requestRebind();
    }

    /**
     * Sets bit 0x1, which controls firstContainer's visibility and, in half screen, the constraint
     * target id.
     */
    @Override
    public void setPasswordLoginVisible(boolean PasswordLoginVisible) {
        this.mPasswordLoginVisible = PasswordLoginVisible;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.passwordLoginVisible);
        super.requestRebind();
    }

    /**
     * The binding was built with a local field count of 0, so no observed field can report a
     * change.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Takes a snapshot of the pending bits and clears them under the lock, so a setter that
        // runs during this pass sets bits for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean passwordLoginVisible = this.mPasswordLoginVisible;
        com.renvozo.library.account.common.enums.SceneType sceneType = this.mSceneType;
        boolean rulesAccepted = this.mRulesAccepted;
        float firstContainerViewTopMargin = 0;
        boolean sceneTypeIsFull = false;
        // true unless the scene is half screen
        boolean numFour = false;
        boolean sceneTypeIsHalf = false;
        boolean loginEnabled = this.mLoginEnabled;
        float nRegisterLinkTextViewTopMargin = 0;
        int accgetLoginEnabled4LoginPageStyle2 = 0;
        float bUNDLEagreeRuleTextViewTopMargin = 0;
        int accgetLoginEnabled7 = 0;
        boolean newIsSceneTypeIsFull = false;
        boolean loginEnabledGetRulesAccepted = false;
        int accgetRulesAccepted10 = 0;
        int bUNDLEfirstContainerId = 0;
        int bUNDLEvisibility = 0;

        if ((dirtyFlags & 0x11L) != 0) {
            if ((dirtyFlags & 0x800000L) != 0) {

                if (passwordLoginVisible) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x11L) != 0) {

                if (passwordLoginVisible) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            // firstContainer is VISIBLE when password login is visible and GONE otherwise.
            if (passwordLoginVisible) {
                bUNDLEvisibility = View.VISIBLE;
            } else {
                bUNDLEvisibility = View.GONE;
            }
        }
        // Scene-based values. The inner 0x12 part runs only when sceneType or everything is dirty.
        // The half-screen test below also runs when only passwordLoginVisible changed, because the
        // constraint target depends on both values.
        if ((dirtyFlags & 0x13L) != 0) {


            if ((dirtyFlags & 0x12L) != 0) {

                // A null scene type leaves both flags false, so it takes every branch meant for
                // scenes that are neither full nor half screen.
                if (sceneType == SceneType.FULL_SCREEN) {
                    sceneTypeIsFull = true;
                }
                if (sceneType == SceneType.HALF_SCREEN) {
                    sceneTypeIsHalf = true;
                }
                if ((dirtyFlags & 0x12L) != 0) {
                    if (sceneTypeIsFull) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x12L) != 0) {
                    if (sceneTypeIsHalf) {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000000L;
                    } else {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000000L;
                    }
                }
                // Value for setConstraintToParent: 0 in full screen, -1 otherwise.
                if (sceneTypeIsFull) {
                    accgetLoginEnabled4LoginPageStyle2 = 0;
                } else {
                    accgetLoginEnabled4LoginPageStyle2 = (-1);
                }
                // secondHighlightTextView's top margin is account_sdk_32_dp in half screen and
                // account_sdk_14_dp otherwise. firstContainer below is chosen the same way,
                // between account_sdk_24_dp and account_third_party_margin_bottom.
                if (sceneTypeIsHalf) {
                    nRegisterLinkTextViewTopMargin = this.secondHighlightTextView.getResources().getDimension(R.dimen.account_sdk_32_dp);
                } else {
                    nRegisterLinkTextViewTopMargin = this.secondHighlightTextView.getResources().getDimension(R.dimen.account_sdk_14_dp);
                }
                if (sceneTypeIsHalf) {
                    firstContainerViewTopMargin = this.firstContainer.getResources().getDimension(R.dimen.account_sdk_24_dp);
                } else {
                    firstContainerViewTopMargin = this.firstContainer.getResources().getDimension(R.dimen.account_third_party_margin_bottom);
                }
            }


            if (sceneType != SceneType.HALF_SCREEN) {
                numFour = true;
            }
            // Only half screen sets bit 0x800000, and that bit is what lets a later block pick a
            // constraint target id from passwordLoginVisible.
            if ((dirtyFlags & 0x13L) != 0) {
                if (numFour) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
        }
        // Runs when loginEnabled, rulesAccepted or everything is dirty. Bit 0x4000 is set only
        // when rules are accepted, and it gates the login-enabled check further down.
        if ((dirtyFlags & 0x1cL) != 0) {
            if ((dirtyFlags & 0x18L) != 0) {

                if (rulesAccepted) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                if (rulesAccepted) {
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x18L) != 0) {

                if (rulesAccepted) {
                    newIsSceneTypeIsFull = false;
                } else {
                    newIsSceneTypeIsFull = true;
                }
            }
            // secondContainer is VISIBLE when rules are accepted and GONE otherwise. When only
            // loginEnabled is dirty the value stays VISIBLE but is not written, because that write
            // is guarded by 0x18.
            if (newIsSceneTypeIsFull) {
                accgetLoginEnabled7 = View.GONE;
            } else {
                accgetLoginEnabled7 = View.VISIBLE;
            }
        }
        // Reached only in half screen. The target becomes fly_platform_login when password login
        // is visible and fragment_agree_rule_content otherwise.
        if ((dirtyFlags & 0x800000L) != 0) {
            if ((dirtyFlags & 0x800000L) != 0) {

                if (passwordLoginVisible) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x11L) != 0) {

                if (passwordLoginVisible) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if (passwordLoginVisible) {
                bUNDLEfirstContainerId = R.id.fly_platform_login;
            } else {
                bUNDLEfirstContainerId = R.id.fragment_agree_rule_content;
            }
        }
        // When rules are accepted (bit 0x4000), loginEnabledGetRulesAccepted becomes the opposite
        // of loginEnabled.
        if (((dirtyFlags & 0x104000L) != 0)) {

            if ((dirtyFlags & 0x4000L) != 0) {


                if (loginEnabled) {
                    loginEnabledGetRulesAccepted = false;
                } else {
                    loginEnabledGetRulesAccepted = true;
                }
            }
        }
        // Both results are forced false when rules are not accepted. This gives
        // loginEnabledGetRulesAccepted = rulesAccepted && !loginEnabled and an effective
        // loginEnabled = rulesAccepted && loginEnabled. For example, rules accepted with login
        // disabled gives mboundView1 an account_sdk_32_dp top margin and makes
        // secondHighlightTextView GONE. Rules not accepted gives margin 0 and GONE, whatever
        // loginEnabled is.
        if ((dirtyFlags & 0x1cL) != 0) {

            if (!rulesAccepted) {
                loginEnabledGetRulesAccepted = false;
            }
            if (!rulesAccepted) {
                // Only the local copy is overwritten; mLoginEnabled keeps the caller's value.
                loginEnabled = false;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (loginEnabledGetRulesAccepted) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (loginEnabled) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            if (loginEnabledGetRulesAccepted) {
                bUNDLEagreeRuleTextViewTopMargin = this.mboundView1.getResources().getDimension(R.dimen.account_sdk_32_dp);
            } else {
                bUNDLEagreeRuleTextViewTopMargin = 0;
            }
            if (loginEnabled) {
                accgetRulesAccepted10 = View.VISIBLE;
            } else {
                accgetRulesAccepted10 = View.GONE;
            }
        }
        // Outside half screen the target id becomes -1 and replaces any id chosen above. In half
        // screen it keeps the id picked from passwordLoginVisible.
        if ((dirtyFlags & 0x13L) != 0) {
            if (numFour) {
                bUNDLEfirstContainerId = (-1);
            }
        }

        // View writes come last, and each is guarded by the mask of the inputs its value depends
        // on, so views whose inputs did not change are left alone.
        if ((dirtyFlags & 0x11L) != 0) {
            this.firstContainer.setVisibility(bUNDLEvisibility);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            LoginCallback.setTopMargin(this.firstContainer, firstContainerViewTopMargin);
            LoginCallback.setConstraintToParent(this.mboundView1, accgetLoginEnabled4LoginPageStyle2);
            LoginCallback.setTopMargin(this.secondHighlightTextView, nRegisterLinkTextViewTopMargin);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.secondContainer.setVisibility(accgetLoginEnabled7);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            LoginCallback.setTopMargin(this.mboundView1, bUNDLEagreeRuleTextViewTopMargin);
            this.secondHighlightTextView.setVisibility(accgetRulesAccepted10);
        }
        // Guarded by 0x13 because the target id depends on both sceneType and
        // passwordLoginVisible.
        if ((dirtyFlags & 0x13L) != 0) {
            LoginCallback.setConstraintToView(this.mboundView1, bUNDLEfirstContainerId);
        }
    }

}
