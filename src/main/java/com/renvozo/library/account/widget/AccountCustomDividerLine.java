package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The thin line under an input of the login pages, in the account divider colour. */
public class AccountCustomDividerLine extends View {

    public AccountCustomDividerLine(Context context) {
        this(context, null);
    }

    public AccountCustomDividerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E8E8);
    }
}
