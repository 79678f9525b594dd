package com.renvozo.library.account.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the account web pages and pickers: back and close on the left, the title, and
 * a text button on the right. The buttons carry the ids {@link #ID_BACK}, {@link #ID_CLOSE} and
 * {@link #ID_RIGHT_TITLE}, which the pages' click listeners tell apart.
 */
public class MeltaZaTopBar extends LinearLayout {

    public static final int ID_BACK = View.generateViewId();
    public static final int ID_CLOSE = View.generateViewId();
    public static final int ID_RIGHT_TITLE = View.generateViewId();

    /** Whether the right title switches accounts (the account pages turn it on). */
    public static boolean showAccountSwitch;

    protected final TextView backButton;
    protected final TextView closeButton;
    protected final TextView titleView;
    protected final TextView rightTitle;

    public MeltaZaTopBar(Context context) {
        this(context, null);
    }

    public MeltaZaTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = addButton(ID_BACK, "<");
        closeButton = addButton(ID_CLOSE, "×");
        closeButton.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightTitle = addButton(ID_RIGHT_TITLE, "");
        rightTitle.setVisibility(GONE);
    }

    private TextView addButton(int id, String text) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setPadding(24, 16, 24, 16);
        addView(button);
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    public void hideCloseButton() {
        closeButton.setVisibility(GONE);
    }

    /** The labels that a page asks for; an empty label hides its button, the centre one is the title. */
    public void setButtons(String left, String center, String right) {
        backButton.setVisibility(TextUtils.isEmpty(left) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(center)) {
            titleView.setText(center);
        }
        rightTitle.setText(right);
        rightTitle.setVisibility(TextUtils.isEmpty(right) ? GONE : VISIBLE);
    }

    /** The back button's listener. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnClickLeftSubListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnClickRighTitleListener(OnClickListener listener) {
        rightTitle.setOnClickListener(listener);
    }

    /** Drops the page's listeners when the page goes away. */
    public void release() {
        backButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        rightTitle.setOnClickListener(null);
    }
}
