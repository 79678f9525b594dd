/*
 * Supplies a wheel's item count, its labels by index, and its widest label.
 */
package account.datepicker.wheel;

public interface WheelAdapter {
    int getMaxTextLength();

    int getItemCount();

    String getItem(int index);
}
