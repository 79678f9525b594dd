/*
 * Gives the cancel button its own view type with no behaviour added: every constructor only
 * forwards to AppCompatTextView, so its look and text come from layout attributes or a style.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** An outlined account button that cancels. */
public class AccountCustomCancelButton extends AppCompatTextView {

    public AccountCustomCancelButton(Context context) {
        super(context);
    }

    public AccountCustomCancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountCustomCancelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
