/*
 * Holds the views of the SMS input page, taken once in the constructor and never replaced, and
 * four page states: whether password login shows, the scene type, whether login is enabled and
 * whether the rules are accepted. The states live in protected fields that the getters read, while
 * their setters are abstract, so how a new value reaches the views is decided by the subclass that
 * implements them.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountCustomDividerLine;
import com.renvozo.library.account.widget.AccountHighLightTextView;
import com.renvozo.library.account.widget.MeltaZaClearEditText;

/**
 * Base binding of meltaza_login_sms_input_fragment: the area code and phone input, the button that
 * asks for the code, and the two optional rows below it. The views come in the order that
 * MeltazaLoginSmsInputFragmentBindingImpl passes them.
 */
public abstract class MeltazaLoginSmsInputFragmentBinding extends ViewDataBinding {
    @NonNull
    public final AccountCustomButton submitButton;
    @NonNull
    public final AccountHighLightTextView highlightTextView;
    @NonNull
    public final AccountCustomDividerLine dividerLine;
    @NonNull
    public final MeltaZaClearEditText etLoginPhone;
    @NonNull
    public final FrameLayout firstContainer;
    @NonNull
    public final FrameLayout secondContainer;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final AccountHighLightTextView secondHighlightTextView;
    @NonNull
    public final TextView secondLabel;

    /**
     * Booleans start false and mSceneType starts null, so the getters return these until a setter
     * runs.
     */
    protected boolean mPasswordLoginVisible;
    @Nullable
    protected SceneType mSceneType;
    protected boolean mLoginEnabled;
    protected boolean mRulesAccepted;

    /**
     * The parameter order must match the order in which the subclass passes the views; swapping
     * two views of the same type, such as the two containers or the two labels, still compiles but
     * binds the wrong view.
     */
    protected MeltazaLoginSmsInputFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AccountCustomButton submitButton, AccountHighLightTextView highlightTextView,
            AccountCustomDividerLine dividerLine, MeltaZaClearEditText etLoginPhone, FrameLayout firstContainer,
            FrameLayout secondContainer, TextView firstLabel, AccountHighLightTextView secondHighlightTextView,
            TextView secondLabel) {
        // Passes on to ViewDataBinding the count of observable local fields it must track.
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.highlightTextView = highlightTextView;
        this.dividerLine = dividerLine;
        this.etLoginPhone = etLoginPhone;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.firstLabel = firstLabel;
        this.secondHighlightTextView = secondHighlightTextView;
        this.secondLabel = secondLabel;
    }

    public abstract void setPasswordLoginVisible(boolean passwordLoginVisible);

    /**
     * Takes null, which getSceneType then returns.
     */
    public abstract void setSceneType(@Nullable SceneType sceneType);

    public abstract void setLoginEnabled(boolean loginEnabled);

    public abstract void setRulesAccepted(boolean rulesAccepted);

    public boolean isPasswordLoginVisible() {
        return mPasswordLoginVisible;
    }

    @Nullable
    public SceneType getSceneType() {
        return mSceneType;
    }

    public boolean isLoginEnabled() {
        return mLoginEnabled;
    }

    public boolean isRulesAccepted() {
        return mRulesAccepted;
    }
}
