/*
 * Inflates account_view_verify_code into itself and mirrors the input field's text into four digit
 * boxes. Each text change rewrites all four boxes from the current text, so deleting clears boxes
 * as well as typing fills them. The listener fires every time the text is exactly four characters
 * long, so deleting and retyping reports again. A listener set after the fourth digit is typed
 * misses that completion.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.renvozo.library.account.R;
import com.renvozo.library.account.databinding.AccountViewVerifyCodeBinding;

/**
 * The verification code input of the SMS and email pages (account_view_verify_code): a hidden
 * number field whose four digits show in four boxes, and that reports the code once all four are
 * typed.
 */
public class AccountVerifyCodeView extends FrameLayout {

    public interface OnVerifyCodeCompleteListener {
        void onVerifyCodeComplete(String verifyCode);
    }

    private final AccountViewVerifyCodeBinding binding;
    private final TextView[] digits;
    private OnVerifyCodeCompleteListener listener;

    public AccountVerifyCodeView(Context context) {
        this(context, null);
    }

    public AccountVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.account_view_verify_code, this, true);
        // The array order decides which character lands in which box: index 0 shows the first
        // typed character.
        digits = new TextView[]{binding.tvVerifyCode1, binding.tvVerifyCode2, binding.tvVerifyCode3, binding.tvVerifyCode4};
        binding.etInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < digits.length; i++) {
                    // Example: text "37" gives the boxes "3", "7", "" and ""; characters past the
                    // fourth are never shown.
                    digits[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (s.length() == digits.length && listener != null) {
                    listener.onVerifyCodeComplete(s.toString());
                }
            }
        });
    }

    public EditText getEditText() {
        return binding.etInputCode;
    }

    /**
     * Only one listener is held: a later call replaces the earlier one, and null stops the
     * reports.
     */
    public void setOnVerifyCodeCompleteLister(OnVerifyCodeCompleteListener listener) {
        this.listener = listener;
    }
}
