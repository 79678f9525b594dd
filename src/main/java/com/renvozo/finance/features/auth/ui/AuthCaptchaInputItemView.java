/*
 * One box of the code entry: it inflates a text view for a single character above an underline
 * view, stacked vertically and aligned to the bottom. The code fragment drives it only through
 * setCharAndLine.
 */
package com.renvozo.finance.features.auth.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvozo.finance.R;

public class AuthCaptchaInputItemView extends LinearLayout {
    public TextView inputText;
    public TextView lineView;

    public AuthCaptchaInputItemView(Context ctx) {
        super(ctx);
        this.initView(ctx);
    }

    public AuthCaptchaInputItemView(Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        this.initView(ctx);
    }

    public AuthCaptchaInputItemView(Context ctx, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        this.initView(ctx);
    }

    /**
     * All three constructors run this, so the child views exist whichever constructor the layout
     * inflater picks.
     */
    public final void initView(Context ctx) {
        this.setGravity(Gravity.BOTTOM);
        this.setOrientation(VERTICAL);

        LayoutInflater.from(ctx).inflate(R.layout.mtf_captcha_input_item, this);
        inputText = this.findViewById(R.id.captcha_input_view);
        lineView = this.findViewById(R.id.captcha_line_view);
    }

    /**
     * 设置 字符 与 下划线 状态
     *
     * @param ch      字符
     * @param enabled 下划线
     */
    public void setCharAndLine(String ch, boolean enabled) {
        // The fragment toggles the underline's enabled state to mark which positions are filled;
        // the character may be empty.
        inputText.setText(ch);
        lineView.setEnabled(enabled);
    }
}
