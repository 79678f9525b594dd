package com.renvozo.mtcpweb.view.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs of NewTabPageIndicator; draws a bar under the selected tab, sliding towards the
 * next one while the pager scrolls.
 */
public class NewIcsLinearLayout extends LinearLayout {

    /** Start padding that keeps the first tab off the edge when the tabs overflow. */
    public int edgePadding;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int position;
    private int nextTabOffset;

    public NewIcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.parseColor("#1E6FFF"));
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        edgePadding = Math.round(12 * getResources().getDisplayMetrics().density);
    }

    /** The selected tab and how far (px) the bar has moved towards the next one. */
    public void updateIndicator(int position, int nextTabOffset) {
        this.position = position;
        this.nextTabOffset = nextTabOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(position);
        if (tab == null) {
            return;
        }
        int left = tab.getLeft() + nextTabOffset;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
    }
}
