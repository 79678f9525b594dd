/*
 * Places its visible children in rows that wrap at the content width and centers each row
 * horizontally. It also fills a footer of links from a config. onMeasure measures each visible
 * child, breaks rows, records each row's width in usedWidths and totals the height. onLayout then
 * walks the children again with its own wrap test and shifts each row by half its unused width.
 * Both passes share contentWidth and usedWidths, so onLayout relies on a prior onMeasure.
 */
package com.renvozo.library.mtsubxml.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.mtsubxml.TalneNixXml;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe;

import app.subscription.bridge.config.AppConfig;
import log.core.Logger2;
import log.core.PointReporter;

import java.util.HashMap;
import java.util.Map;

public class FlexBoxLayout extends ViewGroup {

    /**
     * Gaps are kept in dp and converted with dpToPx each time they are used.
     */
    public int horizontalSpace; //dp
    public int verticalSpace; //dp
    // 屏幕宽度
    public int screenWidth;
    // 布局内容宽度
    public int contentWidth;
    // 像素密度
    public float density;
    /**
     * Key is the row index from 0; value is the row's occupied width in px. Rebuilt on every
     * onMeasure and read by onLayout to center each row.
     */
    public Map<Integer, Integer> usedWidths = new HashMap<>(); // 每行所占用的宽度

    public FlexBoxLayout(Context context) {
        this(context, null);
    }

    public FlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here; screenWidth becomes the measured width whenever the parent's width mode
        // is not EXACTLY.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.75 gives 22.0 + 0.5 = 22.5, truncated to 22.
     */
    public final int dpToPx(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Works on linkLayout's views, not on this instance. Ids are looked up without null checks, so
     * the layout must contain every id that a taken branch uses.
     */
    public void bindFooterLinks(
            Activity activity,
            FlexBoxLayout linkLayout,
            TalneNixWindowConfigForServe config,
            TalneNixXml.VipWindowCallback callback
    ) {
        // Sets both gaps to 8 dp without requesting a layout, so they take effect at the next
        // measure pass.
        linkLayout.setHorizontalSpace(8);
        linkLayout.setVerticalSpace(8);

        if (!config.getFriendBuyViewVisible()) {
            View friendBuyView = linkLayout.findViewById(R.id.friend_buy_layout);
            friendBuyView.setVisibility(View.GONE);
        } else {
            // 代付费颜色
            String color = config.getFriendBuyColor();
            // An empty string keeps the layout's text color. A non-empty one must be a format
            // Color.parseColor accepts, or it throws.
            if (!color.isEmpty()) {
                TextView friendBuyTextView =
                        linkLayout.findViewById(R.id.talnenix_vip__tv_footer_friend_buy);
                friendBuyTextView.setTextColor(Color.parseColor(config.getFriendBuyColor()));
            }
            // The click listener is set whether or not a color was given.
            View friendBuyTextView = linkLayout.findViewById(R.id.talnenix_vip__tv_footer_friend_buy);
            friendBuyTextView.setOnClickListener(
                    (View v) -> callback.onPointAction(activity, config.getPointArgs())
            );
        }

        if (!config.getContactUsViewVisible()) {
            View contactUsView = linkLayout.findViewById(R.id.contact_us_layout);
            contactUsView.setVisibility(View.GONE);
        } else {
            View contactUs = linkLayout.findViewById(R.id.talnenix_vip__tv_footer_contact_us);
            contactUs.setOnClickListener(
                    (View v) -> {
                        String subPointEvent = "vip_halfwindow_contact_us_click";
                        // The event carries only its name and the config's custom params; every
                        // other argument is -1 or an empty string.
                        PointReporter.INSTANCE.trackEvent(subPointEvent,
                                -1,
                                "",
                                "",
                                -1,
                                "",
                                -1,
                                -1,
                                -1,
                                -1,
                                "",
                                "",
                                config.getPointArgs().getCustomParams());
                        callback.onActivityDismiss(activity);
                    }
            );
        }

        // The FAQ and service groups are only ever made VISIBLE here; when the flag is false they
        // keep the visibility the layout gives them.
        if (config.getFaqViewVisible()) {
            linkLayout.findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
            linkLayout
                    .findViewById(R.id.talnenix_vip__tv_footer_faq)
                    .setOnClickListener(
                            (View v) -> callback.onActivityPaused(activity)
                    );
        }

        if (!config.getVipPrivacyVisible()) {
            View privacyView = linkLayout.findViewById(R.id.privacy_policy_layout);
            privacyView.setVisibility(View.GONE);
        } else {
            View privacy = linkLayout.findViewById(R.id.talnenix_vip__tv_footer_privacy_policy);
            privacy.setOnClickListener(
                    (View v) -> {
                        String subPointEvent = "vip_halfwindow_privacy_clause_click";
                        PointReporter.INSTANCE.trackEvent(subPointEvent,
                                -1,
                                "",
                                "",
                                -1,
                                "",
                                -1,
                                -1,
                                -1,
                                -1,
                                "",
                                "",
                                config.getPointArgs().getCustomParams());
                        callback.onActivityStarted(activity);
                    }
            );
        }

        if (config.getServiceViewVisible()) {
            linkLayout.findViewById(R.id.service_layout).setVisibility(View.VISIBLE);
            linkLayout
                    .findViewById(R.id.talnenix_vip__tv_footer_service)
                    .setOnClickListener(
                            (View v) -> callback.onActivityDestroyed(activity)
                    );
        }

        // The app-level resume-buy switch takes precedence. When it is on, the agreement link and
        // its divider are hidden whatever the config says, and the agreement gets no click
        // listener.
        if (AppConfig.INSTANCE.isResumeBuyVisible()) {
            linkLayout.findViewById(R.id.resume_buy_layout).setVisibility(View.VISIBLE);
            linkLayout.findViewById(R.id.talnenix_vip__v_footer_link_divider_1).setVisibility(View.GONE);
            linkLayout.findViewById(R.id.talnenix_vip__tv_footer_vip_agreement).setVisibility(View.GONE);
        } else if (!config.getVipAgreementVisible()) {
            linkLayout.findViewById(R.id.talnenix_vip__v_footer_link_divider_1).setVisibility(View.GONE);
            linkLayout.findViewById(R.id.talnenix_vip__tv_footer_vip_agreement).setVisibility(View.GONE);
        } else {
            // Only this branch gives the agreement link a listener, which reports
            // vip_halfwindow_resume_click and passes result code 0 to the callback.
            linkLayout.findViewById(R.id.talnenix_vip__tv_footer_vip_agreement).setOnClickListener(
                    (View v) -> {
                        String subPointEvent = "vip_halfwindow_resume_click";
                        PointReporter.INSTANCE.trackEvent(subPointEvent,
                                -1,
                                "",
                                "",
                                -1,
                                "",
                                -1,
                                -1,
                                -1,
                                -1,
                                "",
                                "",
                                config.getPointArgs().getCustomParams());
                        callback.onResultCode(activity, 0);
                    }
            );
        }
    }

    /**
     * Each visible child's left is the previous visible child's left plus that child's width and
     * one gap. A child moves to a new row when it would reach the right edge. Any Throwable is
     * logged and not rethrown, so children placed before it keep their positions.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // The first row starts one gap in from the left padding, while wrapped rows start at
            // the padding itself.
            int left = getPaddingLeft() + dpToPx(horizontalSpace);
            int top = getPaddingTop();
            int childCount = getChildCount();
            int lineHeight = 0;
            int usedWidthIndex = 0;
            // True while every child so far is GONE; the first visible child starts the first row.
            boolean isFirstGoneChild = false;
            // Index of the last visible child before a run of GONE children, so the next visible
            // child measures its offset from that child; -1 when none is pending.
            int bestUsedWidthIndex = -1;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // A GONE child takes no space; only the first GONE child after a visible one
                // records that visible child.
                if (child.getVisibility() == GONE) {
                    if (i == 0) {
                        isFirstGoneChild = true;
                    }
                    if (bestUsedWidthIndex == -1 && i != 0 && !isFirstGoneChild) {
                        bestUsedWidthIndex = i - 1;
                    }
                    continue;
                }
                // 除了第一个，判断是否需要换行
                if (i > 0 && !isFirstGoneChild) {
                    // child1 is the child being placed; child2 is the visible child before it and
                    // is used to advance left.
                    View child1 = getChildAt(i);
                    View child2 = getChildAt(i - 1);
                    // Example: for children A, B (GONE), C, placing C makes child2 A, which was
                    // recorded while skipping B; the record is then cleared for the next run.
                    if (child2.getVisibility() == GONE) {
                        child2 = getChildAt(bestUsedWidthIndex);
                        bestUsedWidthIndex = -1;
                    }
                    //本行child的高度取需要换行的child的高度，恢复行高，child全显示隐藏的情况
                    if (child2.getVisibility() != GONE && child2.getMeasuredHeight() > lineHeight) {
                        // Keeps the tallest preceding child in the current row, which is added to
                        // top when the row breaks.
                        lineHeight = child2.getMeasuredHeight();
                    } else if (child2.getVisibility() == GONE) {
                        lineHeight = child1.getMeasuredHeight();
                    }
                    // Example: with a 24 px gap, a previous child at left 30 with width 300 puts
                    // this child at left 354.
                    left += child2.getMeasuredWidth() + dpToPx(horizontalSpace);
                    // The limit is the width inside both paddings, and reaching it exactly also
                    // wraps: with width 1000 and no padding, a 300 px child at left 700 wraps.
                    if (child1.getMeasuredWidth() + left >= (getWidth() - getPaddingRight() - getPaddingLeft())) {
                        left = getPaddingLeft();
                        top += lineHeight + dpToPx(verticalSpace);
                        // 换行
                        lineHeight = 0;
                        // Moves to the next usedWidths entry, so this row is centered by its own
                        // recorded width.
                        usedWidthIndex += 1;
                    }
                    Logger2.debug("FlexBoxLayout onLayout", "i::" + i + ", left::: " + left +
                            ",usedWidthIndex:" + usedWidthIndex +
                            ",usedWidth.get(usedWidthIndex)::" + usedWidths.get(usedWidthIndex) +
                            ",child.getMeasuredWidth():" + child.getMeasuredWidth());
                }
                // Cleared at the first visible child, so later children go through the row logic
                // above.
                isFirstGoneChild = false;

                // Each row shifts right by half its unused width: content width 1000 and row width
                // 948 add (1000 - 948) / 2 = 26 px to every child in that row.
                child.layout(
                        // 居中。left + ，边距
                        (contentWidth - usedWidths.get(usedWidthIndex)) / 2 + left,
                        top,
                        child.getMeasuredWidth()
                                + left
                                + (contentWidth - usedWidths.get(usedWidthIndex)) / 2,
                        top + child.getMeasuredHeight()
                );
            }
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("FlexBoxLayout", throwable, throwable.getMessage());
        }
    }

    /**
     * Measures each visible child against the parent's specs and simulates the row breaks to fill
     * usedWidths and total the height. Each child counts its measured width plus its padding plus
     * one gap.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure sets a provisional size, which setMeasuredDimension replaces at the
        // end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cleared first so rows from an earlier pass never affect this pass's centering.
        usedWidths.clear();
        // 获取宽度mode
        int widthModeOfDad = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 获取高度mode
        int heightModeOfDad = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 测量自身高度
        int left = 0;
        int usedWidthIndex = 0;

        // Shared with onLayout, which centers each row within this width.
        contentWidth = widthSize - getPaddingLeft() - getPaddingRight();

        Logger2.debug("FlexBoxLayout", "widthSize::" + widthSize);
        Logger2.debug("FlexBoxLayout", "mViewContentWidth::" + contentWidth);

        int hTotal = 0;
        int childCount = getChildCount();
        int hBeforeAdd = 0;
        // Starts at the left padding, so the first row's stored width includes that padding.
        left = getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // hBeforeAdd为之前点的最大高度， hadd为本次点的高度，取较大值，本行点的高度按较大值取
            int hAdd = child.getMeasuredHeight() + child.getPaddingTop() + child.getPaddingBottom();
            // hBeforeAdd tracks the tallest child, with its padding, seen since the last break.
            if (hAdd > hBeforeAdd) {
                hBeforeAdd = hAdd;
            }

            // Example: a 300 px child with no padding and a 24 px gap adds 324 to left.
            int w = child.getMeasuredWidth() + dpToPx(horizontalSpace) + child.getPaddingLeft() + child.getPaddingRight();
            //  * 插入新的宽度
            left += w;
            hTotal = hTotal < hBeforeAdd ? hBeforeAdd : hTotal;

            Logger2.debug("FlexBoxLayout onMeasure", "i::" + i + ", left::: " + left +
                    ",usedWidthIndex:" + usedWidthIndex +
                    ",usedWidth.get(usedWidthIndex)::" + usedWidths.get(usedWidthIndex));
            // The first visible child never breaks, since usedWidths is still empty then. Any
            // later child that brings left to or past contentWidth opens a new row, and if it is a
            // ViewGroup its first child is set GONE.
            if (left >= contentWidth && !usedWidths.isEmpty()) {
                // 换行
                // 换行后，将该控件隐藏
                if (child instanceof ViewGroup) {
                    ((ViewGroup) child).getChildAt(0).setVisibility(GONE);
                }

                usedWidthIndex += 1;
                // The breaking child's width, without a gap, becomes the new row's starting width.
                left = child.getMeasuredWidth()
                        + child.getPaddingLeft()
                        + child.getPaddingRight();

                usedWidths.put(usedWidthIndex, left);

                // hBeforeAdd already includes this child here, so the added height is the tallest
                // child up to and including it.
                if (hBeforeAdd == 0) {
                    hBeforeAdd = child.getMeasuredHeight()
                            + child.getPaddingTop()
                            + child.getPaddingBottom();
                }
                // Example: one 40 px child per row and a 24 px gap: the first child sets hTotal to
                // 40, the second breaks and adds 40 + 24, giving 104.
                hTotal += hBeforeAdd + dpToPx(verticalSpace);
                hBeforeAdd = 0;
                continue;
            }
            // Stored without the trailing gap, e.g. three children of 300 with a 24 px gap store
            // 972 - 24 = 948. A later row's left lacks the gap after its first child, so it is
            // stored as it is.
            usedWidths.put(
                    usedWidthIndex,
                    usedWidthIndex == 0 ? left - dpToPx(horizontalSpace) : left
            );
        }
        // 测量宽度
        int width = widthModeOfDad == MeasureSpec.EXACTLY ?
                widthSize : screenWidth;
        // Height wraps the rows unless the parent fixes it. Width is either the exact size or the
        // screen width, never the parent's AT_MOST limit.
        int height = heightModeOfDad == MeasureSpec.EXACTLY ?
                heightSize : getPaddingTop() + hTotal + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * Takes dp and does not request a layout; the new value applies from the next measure and
     * layout pass.
     */
    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }
}
