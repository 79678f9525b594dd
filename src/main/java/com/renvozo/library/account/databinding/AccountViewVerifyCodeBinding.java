/*
 * Abstract data-binding base that only holds references to the verify-code layout's views. A
 * subclass looks the views up and passes them to the protected constructor, which stores each one
 * once in a final field.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding of account_view_verify_code: the hidden code input, the four digit boxes with their
 * underlines, and the cursor line.
 */
public abstract class AccountViewVerifyCodeBinding extends ViewDataBinding {
    @NonNull
    public final View cursorLine;
    @NonNull
    public final EditText etInputCode;
    @NonNull
    public final TextView tvVerifyCode1;
    @NonNull
    public final TextView tvVerifyCode2;
    @NonNull
    public final TextView tvVerifyCode3;
    @NonNull
    public final TextView tvVerifyCode4;
    @NonNull
    public final View viewDivide1;
    @NonNull
    public final View viewDivide2;
    @NonNull
    public final View viewDivide3;
    @NonNull
    public final View viewDivide4;

    /**
     * The ten views follow the first three arguments in field order and are stored as given,
     * without checks, so swapping two TextViews would compile and bind the wrong boxes.
     */
    protected AccountViewVerifyCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View cursorLine, EditText etInputCode, TextView tvVerifyCode1, TextView tvVerifyCode2,
            TextView tvVerifyCode3, TextView tvVerifyCode4, View viewDivide1, View viewDivide2,
            View viewDivide3, View viewDivide4) {
        // _localFieldCount tells ViewDataBinding how many observed-field slots to allocate for the
        // subclass.
        super(_bindingComponent, _root, _localFieldCount);
        this.cursorLine = cursorLine;
        this.etInputCode = etInputCode;
        this.tvVerifyCode1 = tvVerifyCode1;
        this.tvVerifyCode2 = tvVerifyCode2;
        this.tvVerifyCode3 = tvVerifyCode3;
        this.tvVerifyCode4 = tvVerifyCode4;
        this.viewDivide1 = viewDivide1;
        this.viewDivide2 = viewDivide2;
        this.viewDivide3 = viewDivide3;
        this.viewDivide4 = viewDivide4;
    }
}
