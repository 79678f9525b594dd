/*
 * Notified with a wheel's old and new value when it changes.
 */
package account.datepicker.wheel;

import com.renvozo.library.account.widget.date.wheel.MeltaZaWheelView;

public interface OnWheelChangedListener {
    void onWheelChanged(MeltaZaWheelView wheel, int oldValue, int newValue);
}
