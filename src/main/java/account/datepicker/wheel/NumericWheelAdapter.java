/*
 * Wheel adapter over a consecutive integer range from minValue to maxValue, with an optional
 * String.format pattern for the labels.
 */
package account.datepicker.wheel;

public class NumericWheelAdapter implements WheelAdapter {
    public int minValue;
    public int maxValue;
    public String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Index 0 maps to minValue, and an index outside the range returns null.
        if (index >= 0 && index < getItemCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaxTextLength() {
        // Widest label is the digit count of the larger magnitude, plus one for a minus sign, e.g.
        // -5..12 gives 3.
        int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxLen + 1 : maxLen;
    }
}
