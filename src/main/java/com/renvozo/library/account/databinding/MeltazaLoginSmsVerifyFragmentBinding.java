/*
 * Declares the views and bindable values for the SMS verify-code screen's binding: five view
 * references fixed at construction, and four values (scene type, countdown flag, phone number,
 * area code) that subclasses store and apply through the abstract setters.
 */
package com.renvozo.library.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class MeltazaLoginSmsVerifyFragmentBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.renvozo.library.account.widget.AccountVerifyCodeView verifyCodeView;
    @NonNull
    public final com.renvozo.library.account.widget.AccountHighLightTextView errorHintView;
    @NonNull
    public final com.renvozo.library.account.widget.AccountHighLightTextView voiceCodeView;
    @NonNull
    public final com.renvozo.library.account.widget.AccountCustomSubTitleTextView subTitleView;
    // variables
    @Bindable
    public com.renvozo.library.account.common.enums.SceneType mSceneType;
    /**
     * Set through setCountdownEnabled. The implementation uses it for the subtitle's visibility
     * and for the root ratio and code-view offset.
     */
    @Bindable
    public boolean mCountdownEnabled;
    /**
     * Stored alongside mAreaCode; both are formatted into the subtitle text.
     */
    @Bindable
    public java.lang.String mPhoneNumber;
    @Bindable
    public java.lang.String mAreaCode;
    @NonNull
    public final com.renvozo.library.account.widget.AccountCustomPressedTextView remainTimeView;

    /**
     * Stores the given views as they are; the subclass decides which mapped slot fills each
     * parameter.
     */
    public MeltazaLoginSmsVerifyFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.renvozo.library.account.widget.AccountVerifyCodeView verifyCodeView
            , com.renvozo.library.account.widget.AccountHighLightTextView errorHintView
            , com.renvozo.library.account.widget.AccountHighLightTextView voiceCodeView
            , com.renvozo.library.account.widget.AccountCustomSubTitleTextView subTitleView
            , com.renvozo.library.account.widget.AccountCustomPressedTextView remainTimeView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.verifyCodeView = verifyCodeView;
        this.errorHintView = errorHintView;
        this.voiceCodeView = voiceCodeView;
        this.subTitleView = subTitleView;
        this.remainTimeView = remainTimeView;
    }

    public abstract void setSceneType(@Nullable com.renvozo.library.account.common.enums.SceneType SceneType);

    public abstract void setCountdownEnabled(boolean CountdownEnabled);

    /**
     * Null is accepted; the value goes straight into the subtitle's formatted string.
     */
    public abstract void setPhoneNumber(@Nullable java.lang.String phoneNumber);

    public abstract void setAreaCode(@Nullable java.lang.String AreaCode);
}
