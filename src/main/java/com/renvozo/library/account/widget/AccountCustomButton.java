package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import account.dialog2.BooleanResultCallback;

/**
 * A filled account button. It is the callback of the input checks: a check that passes enables it,
 * one that fails disables it.
 */
public class AccountCustomButton extends AppCompatTextView implements BooleanResultCallback {

    public AccountCustomButton(Context context) {
        super(context);
    }

    public AccountCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonEnable(boolean enable) {
        setEnabled(enable);
    }

    @Override
    public void onResult(boolean isChecked) {
        setButtonEnable(isChecked);
    }
}
