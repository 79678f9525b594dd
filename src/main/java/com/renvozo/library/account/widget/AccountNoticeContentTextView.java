/*
 * Gives notice body text its own view type that adds nothing to AppCompatTextView; the three
 * constructors cover creation in code, XML inflation and inflation with a default style attribute.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The body text of an account notice. */
public class AccountNoticeContentTextView extends AppCompatTextView {

    public AccountNoticeContentTextView(Context context) {
        super(context);
    }

    public AccountNoticeContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountNoticeContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
