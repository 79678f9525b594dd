/*
 * Gives the subtitle its own view type that adds nothing to AppCompatTextView; each of the three
 * constructors forwards unchanged, so text size and colour come from the layout or a style.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The subtitle text of an account screen. */
public class AccountCustomSubTitleTextView extends AppCompatTextView {

    public AccountCustomSubTitleTextView(Context context) {
        super(context);
    }

    public AccountCustomSubTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountCustomSubTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
