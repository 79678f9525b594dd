/*
 * Wraps the platform NumberPicker as a wheel fed by a WheelAdapter. setAdapter turns the items
 * into displayed labels over the values 0..count-1, so the picker value is the item index. The
 * constructor passes the picker's scroll and value events to the registered listeners.
 * scrollToItem notifies them itself, because setValue does not call the picker's value listener.
 */
package com.renvozo.library.account.widget.date.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import account.datepicker.wheel.OnWheelChangedListener;
import account.datepicker.wheel.OnWheelScrollListener;
import account.datepicker.wheel.WheelAdapter;

/**
 * A scrolling wheel of the items of a {@link WheelAdapter} (the year, month and day wheels of the
 * account date picker); the current item is the index of the selected one.
 */
public class MeltaZaWheelView extends NumberPicker {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelAdapter adapter;

    public MeltaZaWheelView(Context context) {
        this(context, null);
    }

    public MeltaZaWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking focus to the children keeps the picker's inner text field from taking focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnScrollListener((view, scrollState) -> {
            for (OnWheelScrollListener listener : scrollingListeners) {
                // Idle reports finished and touch scroll reports started; a fling calls neither,
                // so one drag that ends in a fling still gives one start and one finish.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    listener.onScrollingFinished(this);
                } else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listener.onScrollingStarted(this);
                }
            }
        });
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, oldVal, newVal);
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Shows the adapter's items; the current item is kept within the new range. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // An empty adapter still gets one blank item, because the range can't be empty; 0 items
        // gives count 1 and the items [""].
        int count = Math.max(adapter.getItemCount(), 1);
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = i < adapter.getItemCount() ? adapter.getItem(i) : "";
        }
        // The old index is clamped to the new last one; for example, index 30 with a 28-item
        // adapter becomes 27.
        int current = Math.min(getValue(), count - 1);
        // Clearing the old labels first means the range never grows while it is still paired with
        // the old, shorter array.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(items);
        setValue(Math.max(current, 0));
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    /** Moves to the item, wrapping round when the wheel is cyclic; the change listeners are told. */
    public void scrollToItem(int index, boolean animated) {
        int count = getMaxValue() + 1;
        // With 12 items and wrapping on, index -1 gives ((-1 % 12) + 12) % 12 = 11 and 13 gives 1;
        // with wrapping off, they clamp to 0 and 11.
        int target = getWrapSelectorWheel() ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        int old = getValue();
        setValue(target);
        if (old != target) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, old, target);
            }
        }
    }

    /**
     * scrollToItem reads this setting back to choose between wrapping and clamping.
     */
    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    /**
     * Listeners are called in the order they were added, and duplicates are kept, so adding the
     * same listener twice calls it twice.
     */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }
}
