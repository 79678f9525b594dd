/*
 * Declares the account text field as an AppCompatEditText with only the standard constructors, and
 * nests a TextWatcher base whose first two callbacks do nothing, so a subclass writes
 * afterTextChanged alone.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The account screens' text field. */
public class MeltaZaClearEditText extends AppCompatEditText {

    public MeltaZaClearEditText(Context context) {
        super(context);
    }

    public MeltaZaClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeltaZaClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A watcher that needs only afterTextChanged. */
    public abstract static class SimpleTextWatcher implements TextWatcher {
        /**
         * Both empty methods can still be overridden when a watcher needs the text before or
         * during a change.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
