/*
 * Called when a wheel starts and stops scrolling; the picker refreshes when scrolling stops.
 */
package account.datepicker.wheel;

import com.renvozo.library.account.widget.date.wheel.MeltaZaWheelView;

public interface OnWheelScrollListener {
    void onScrollingStarted(MeltaZaWheelView wheel);

    void onScrollingFinished(MeltaZaWheelView wheel);
}
