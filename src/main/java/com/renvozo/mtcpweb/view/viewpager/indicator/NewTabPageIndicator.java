/*
 * Shows a horizontally scrolling row of tabs kept in step with a ViewPager, with one TabView per
 * adapter page held in a single tab layout. setViewPager registers this view as the pager's
 * page-change listener and builds the tabs through populateTabs, which asks the adapter for each
 * tab's content view when the adapter is a TabCallback. Pager callbacks and tab taps flow into
 * setCurrentItem and updateScroll. updateScroll posts one pending Runnable that centres the tab
 * and moves the layout's indicator, replacing any earlier one. Each pager event is then forwarded
 * to an optional outside listener, and a tap on the current tab also reaches the reselect
 * listener.
 */
package com.renvozo.mtcpweb.view.viewpager.indicator;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.util.view.display.DensityUtils;
import app.tabs.TabCallback;

public class NewTabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Sole child of this scroll view; its children are the TabViews, indexed by page position, and
     * it receives the indicator updates.
     */
    public final NewIcsLinearLayout tabLayout;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last index passed to setCurrentItem or chosen by populateTabs; it is reapplied after
     * configuration changes and used as the default when a pager is bound.
     */
    public int selectedIndex;
    /**
     * At most one pending scroll job: the job clears this field when it completes,
     * onAttachedToWindow posts it again, and onDetachedFromWindow cancels it while it is still
     * pending.
     */
    public Runnable scrollRunnable;
    /**
     * Offset seen by the previous scroll job; a rising offset means the drag is moving toward the
     * next tab, so that tab's width is used.
     */
    public float scrollOffset;
    public boolean tabClickEnabled = true;
    /**
     * Upper bound in pixels for each TabView's width; 0 or less leaves tabs unbounded.
     */
    public int maxTabWidth;

    public OnTabReselectedListener reselectedListener;

    public NewTabPageIndicator(Context context) {
        this(context, null);
    }

    public NewTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new NewIcsLinearLayout(context, attrs);
        // Tabs wrap their content in width, so the row can grow wider than this view and scroll;
        // the height fills this view.
        addView(tabLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ViewGroup getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Shared by every tab added through addTab; it reads the tab's stored position rather than the
     * tab's index in the layout.
     */
    public final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // While setEnableTabClick(false) is in force, taps are ignored and the pager keeps its
            // page.
            if (!tabClickEnabled) {
                return;
            }

            TabView clickedTabView = (TabView) view;
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = clickedTabView.getPosition();

            TabCallback tabCallback = null;
            if (viewPager.getAdapter() instanceof TabCallback) {
                tabCallback = (TabCallback) viewPager.getAdapter();
            }

            viewPager.setCurrentItem(newSelected);
            // A different page reaches the tabs through the pager's page-change callbacks, so only
            // a repeat tap is handled here: it recentres the tab at offset 0 and notifies the
            // adapter, then the reselect listener.
            if (oldSelected == newSelected) {
                updateScroll(newSelected, 0);
                if (tabCallback != null) {
                    tabCallback.onTabSelected(newSelected);
                }
                if (reselectedListener != null) {
                    reselectedListener.onTabReselected(newSelected);
                }
            }
        }
    };

    /**
     * The index becomes the tab's position for click handling, but the tab is always appended at
     * the end, so callers add tabs in index order; weight 1 shares any spare width among the tabs.
     */
    public final void addTab(int index, TabView tabView) {
        tabView.position = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabLayout.addView(tabView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplying the stored selection also reschedules the scroll to the selected tab for the
        // new width.
        if (viewPager != null) {
            setCurrentItem(selectedIndex);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void updateScroll(int position, float offset) {
        scrollToTab(position, offset, true);
    }

    /**
     * The child is looked up now, but its width and position are read only when the posted job
     * runs after layout. Any pending job is cancelled first, so rapid page-scroll events collapse
     * into the latest one. Example: child left 300, width 200, offset 0.5 (rising), next tab width
     * 100 and view width 400 give a position of 400 and a scroll of 400 + 50 - 200 = 250.
     */
    public void scrollToTab(int position, final float offset, final boolean withHorizontalOffset) {
        final View child = tabLayout.getChildAt(position);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // getChildAt yields null for an index outside the tabs, such as -1, and then the
                // scroll and the indicator stay unchanged.
                if (child == null) {
                    return;
                }

                final int layoutWidth = NewTabPageIndicator.this.getWidth();
                final int centerTabX = child.getWidth();
                int nextTabX = centerTabX;
                // The next tab's width is used only when the offset grew since the previous job
                // and a next tab exists; otherwise the current tab's width stands.
                if (offset > scrollOffset && position + 1 < tabLayout.getChildCount()) {
                    nextTabX = tabLayout.getChildAt(position + 1).getWidth();
                }
                scrollOffset = offset;

                // Left edge of the current tab, moved by the dragged fraction of its own width.
                int centerTabPosition = child.getLeft() + (int) (child.getWidth() * offset);
                if (withHorizontalOffset) {
                    // Puts the point half a width past that position at the middle of this view;
                    // HorizontalScrollView.scrollTo clamps the value to the scrollable range.
                    scrollTo(centerTabPosition + (nextTabX / 2) - (layoutWidth / 2), 0);
                }

                // The indicator moves even when withHorizontalOffset is false.
                tabLayout.updateIndicator(centerTabPosition, nextTabX);
                // Clearing the field tells onAttachedToWindow and the next scrollToTab that
                // nothing is pending.
                NewTabPageIndicator.this.scrollRunnable = null;
                invalidate();
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A job that was still pending when the view was detached is posted again.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = mode == MeasureSpec.EXACTLY;
        // An exact width stretches the tab row to fill the viewport when its content is narrower.
        setFillViewport(lockedExpanded);

        final int count = tabLayout.getChildCount();
        if (count > 1 &&
                (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)) {
            if (count > 2) {
                int width = MeasureSpec.getSize(widthMeasureSpec);

            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int w = width / 2;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();

        // Compared against the full screen width, not against the width of this view's parent.
        int screenWidth = DensityUtils.getScreenWidth(getContext());
        int paddingLeft = getPaddingLeft();

        // Content wider than the screen minus both edge paddings gets a start padding.
        if (tabLayout.edgePadding > 0 && measuredWidth > 0 && paddingLeft <= 0 &&
                measuredWidth > screenWidth - tabLayout.edgePadding * 2) {
            // Replaces all padding with a start-only pad; the paddingLeft check stops it from
            // being applied again on later measures.
            setPadding(tabLayout.edgePadding, 0, 0, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Drives the strip and the indicator continuously while the pager is dragged, before the
        // event is forwarded.
        updateScroll(position, positionOffset);

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before forwarding, so the outside listener already sees them
        // selected.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Needs a bound pager. With zero or one tab, only the stored index and the pager change, and
     * selected states, adapter callbacks and scrolling are skipped. Otherwise every tab except
     * item is deselected, so an out-of-range item leaves no tab selected.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);

        final int tabCount = tabLayout.getChildCount();
        if (tabCount <= 1) {
            return;
        }

        for (int i = 0; i < tabCount; i++) {
            final View child = tabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            // Each child is cast to TabView, so the layout must hold only tabs added by addTab or
            // populateTabs.
            if (viewPager.getAdapter() instanceof TabCallback) {
                ((TabCallback) viewPager.getAdapter()).setTabSelected(((TabView) child).getContentView(), isSelected, i);
            }
            if (isSelected) {
                updateScroll(item, 0);
            }
        }
        invalidate();
    }

    public void setEnableTabClick(boolean enable) {
        tabClickEnabled = enable;
    }

    /**
     * Takes effect the next time each TabView is measured.
     */
    public void setMaxtTabItemWidth(int maxWidth) {
        maxTabWidth = maxWidth;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * Binding the same pager again does nothing. The previous pager's listener is cleared first,
     * and the new pager must already have an adapter or the call throws. The tabs are then rebuilt
     * around the current selectedIndex.
     */
    public void setViewPager(ViewPager view) {
        if (this.viewPager == view) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.setOnPageChangeListener(this);
        populateTabs(selectedIndex);
    }

    /**
     * Tabs beyond the adapter count are removed from the end. Existing tabs hand their content
     * view back to the adapter, whose return value is ignored, so the adapter must update that
     * view in place. Missing tabs are built from a fresh view, and without a TabCallback adapter
     * no tab is built or updated. The default item is clamped to count - 1, which for an empty
     * adapter gives -1.
     */
    public void populateTabs(int defaultItem) {
        final PagerAdapter adapter = viewPager.getAdapter();
        TabCallback tabCallback = null;
        if (adapter instanceof TabCallback) {
            tabCallback = (TabCallback) adapter;
        }
        final int count = adapter.getCount();
        if (count < tabLayout.getChildCount()) {
            for (int i = tabLayout.getChildCount()-1; i >= count; i--) {
                tabLayout.removeViewAt(i);
            }
        }
        for (int i = 0; i < count; i++) {
            if (tabCallback == null) {
                continue;
            }
            if (i < tabLayout.getChildCount()) {
                TabView tabView = (TabView) tabLayout.getChildAt(i);
                View contentView = null;
                // A tab with no child passes null, as a new tab does.
                if (tabView.getChildCount() > 0) {
                    contentView = tabView.getChildAt(0);
                }
                tabCallback.getTabView(contentView, i);
            } else {
                addTab(i, new TabView(getContext(), tabCallback.getTabView(null, i)));
            }
        }

        selectedIndex = defaultItem;
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
        invalidate();
    }

    /**
     * Wraps one content view; addTab sets its position and the click listener reads it. As an
     * inner class it reads the indicator's maxTabWidth when measuring.
     */
    public class TabView extends LinearLayout {

        public int position;

        public TabView(Context context, View childView) {
            super(context, null);
            addView(childView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public View getContentView() {
            if (getChildCount() > 0) {
                return getChildAt(0);
            }
            return null;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // A tab wider than the limit is measured again at exactly the limit; for example, 180
            // measured against a limit of 120 becomes 120.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    /**
     * Called when the current tab is tapped again, after the adapter's onTabSelected.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
