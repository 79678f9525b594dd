/*
 * A text field whose length limit is enforced by a LengthFilter and reported through a
 * TextWatcher. After every edit, the listener gets the full text and whether its length has
 * reached the limit.
 */
package com.renvozo.finance.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input of at most {@link #setMaxTextCount} characters (11, a phone number, unless set) that
 * tells its listener the text after each change and whether the limit is reached.
 */
public class LimitEditText extends AppCompatEditText {

    public interface TextCountListener {
        void onTextCount(CharSequence text, boolean limitCount);
    }

    private int maxTextCount = 11;
    private TextCountListener listener;

    public LimitEditText(Context context) {
        this(context, null);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the default limit through the setter, so the filter exists from construction.
        // setFilters replaces the whole filter array, so a maxLength set in XML is dropped.
        setMaxTextCount(maxTextCount);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // With the limit 11, ten digits report false and the eleventh reports true;
                    // edits made before a listener is set are not reported.
                    listener.onTextCount(s, s.length() >= maxTextCount);
                }
            }
        });
    }

    public void setMaxTextCount(int count) {
        maxTextCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }

    public void setTextCountListener(TextCountListener listener) {
        this.listener = listener;
    }
}
