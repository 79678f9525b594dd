package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** The title text of an account screen. */
public class AccountCustomTitleTextView extends AppCompatTextView {

    public AccountCustomTitleTextView(Context context) {
        super(context);
    }

    public AccountCustomTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountCustomTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the title's text size (sp) and the most lines it wraps to. */
    public void applyTextStyle(int textSizeSp, int maxLines) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setMaxLines(maxLines);
    }
}
