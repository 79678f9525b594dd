/*
 * Builds and shows a modal year/month/day wheel date picker inside a dialog. showDatePicker resets
 * the shared static currentYear and yearOffset. It then fills three wheels: years from 1900 to the
 * current year, plus cyclic months and days. One scroll listener and six arrow buttons are
 * attached to the wheels. Whenever a scroll stops, updateDate rewrites the title as year-MM-dd and
 * rebuilds the day wheel for the chosen month's length. Submitting turns wheel indices back into a
 * year, a 1-based month and a 1-based day for the callback, then dismisses the dialog.
 */
package account.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.date.wheel.MeltaZaWheelView;

import account.datepicker.wheel.NumericWheelAdapter;
import account.datepicker.wheel.OnWheelScrollListener;
import app.base.util.view.display.DensityUtils;

import java.util.Calendar;

public class DatePickerHelper {
    /**
     * Year of the most recently opened picker. Year-wheel index 0 stands for currentYear -
     * yearOffset, so both fields must be set before any index is turned into a year.
     */
    public static int currentYear;
    /**
     * Holds 100 only until showDatePicker sets it to currentYear - 1900, which pins the first
     * listed year to 1900.
     */
    public static int yearOffset = 100;

    public interface DatePickerCallback {
        /**
         * month and day arrive 1-based, e.g. March 5 comes as 3 and 5.
         */
        void onDateSelected(int year, int month, int day);
    }

    public static void updateDate(MeltaZaWheelView year, MeltaZaWheelView month, MeltaZaWheelView day, TextView title) {
        // Wheel indices are zero-based, so one is added to month and day; with first year 1900,
        // year index 124, month index 1 and day index 4 give "2024-02-05".
        title.setText((getCurrentYear() - getYearOffset()) + year.getCurrentItem() + "-" + String.format("%02d", (month.getCurrentItem() + 1))
                + "-" + String.format("%02d", (day.getCurrentItem() + 1)));

        Calendar calendar = Calendar.getInstance();
        // Start from the first day so that setting the month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, getCurrentYear() - getYearOffset() + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Real length of the chosen month with leap years counted, e.g. 29 for February 2024 and
        // 28 for February 2023.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A new adapter replaces the day range on every update; it is built with a null format, so
        // its labels are plain integers.
        day.setAdapter(new NumericWheelAdapter(1, maxDays, null));

        // Clamps a day beyond the new month's end: day 31 moved to February 2023 becomes 28, which
        // is index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);

        day.scrollToItem((curDay - 1), true);
    }

    /**
     * Called by the scroll listener; it does exactly what updateDate does.
     */
    public static void refreshDate(MeltaZaWheelView year, MeltaZaWheelView month, MeltaZaWheelView day, TextView title) {
        updateDate(year, month, day, title);
    }

    /**
     * Each value below 10 gets one leading "0", e.g. format(3, 12, ":") returns "03:12".
     */
    public static String format(int x, int y, String separator) {
        String xText = "" + x;
        String yText = "" + y;
        return (x < 10 ? "0" + x : xText) + separator + (y < 10 ? "0" + y : yText);
    }

    public static int getCurrentYear() {
        return currentYear;
    }

    public static int getYearOffset() {
        return yearOffset;
    }

    /**
     * currentMonth is a zero-based month index and currentDay is 1-based, while the callback
     * receives a 1-based month.
     */
    public static void showDatePicker(Context context, int currentYear, int currentMonth, int currentDay, final DatePickerCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, R.style.meltaza_dialog);
        View datepickView = inflater.inflate(R.layout.meltaza_dialog_select_date, null);
        TextView tV_Title = datepickView.findViewById(R.id.tV_Select_Date_Title);
        Calendar calendar = Calendar.getInstance();
        // The static state is reset on every call, so the year range follows the device clock at
        // the moment the dialog opens.
        DatePickerHelper.currentYear = calendar.get(Calendar.YEAR);
        yearOffset = DatePickerHelper.currentYear - 1900;
        final MeltaZaWheelView year = datepickView.findViewById(R.id.year);
        // Range runs from 1900 to the current year inclusive, e.g. 125 entries when the current
        // year is 2024.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getCurrentYear() - getYearOffset(), getCurrentYear());
        year.setAdapter(yearAdapter);
        final MeltaZaWheelView month = datepickView.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
        month.setAdapter(monthAdapter);
        month.setCyclic(true);
        final MeltaZaWheelView day = datepickView.findViewById(R.id.day);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
        day.setAdapter(dayAdapter);
        day.setCyclic(true);

        // A single listener serves all three wheels, and only the end of a scroll triggers a
        // refresh.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(MeltaZaWheelView wheel) {

            }

            @Override
            public void onScrollingFinished(MeltaZaWheelView wheel) {
                refreshDate(year, month, day, tV_Title);
            }
        };

        // Here currentYear is the parameter, not the static field: offset - (static year -
        // parameter) equals parameter - 1900, so 1990 maps to index 90.
        year.setCurrentItem(getYearOffset() - (getCurrentYear() - currentYear));
        year.addScrollingListener(scrollListener);

        month.setCurrentItem(currentMonth);
        month.addScrollingListener(scrollListener);

        day.setCurrentItem(currentDay - 1);
        day.addScrollingListener(scrollListener);
        // Sets the title and trims the day range once for the initial selection, before any scroll
        // happens.
        updateDate(year, month, day, tV_Title);
        ImageButton ib_Year_Top = datepickView.findViewById(R.id.imgBtn_year_top);
        ib_Year_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each arrow button moves its wheel by one index with animation; the top button
                // steps to the previous index.
                year.scrollToItem(year.getCurrentItem() - 1, true);
            }
        });
        ImageButton ib_Year_Bottom = datepickView.findViewById(R.id.imgBtn_year_bottom);
        ib_Year_Bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year.scrollToItem(year.getCurrentItem() + 1, true);
            }
        });

        ImageButton ib_Month_Top = datepickView.findViewById(R.id.imgBtn_month_top);
        ib_Month_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                month.scrollToItem(month.getCurrentItem() - 1, true);
            }
        });

        ImageButton ib_Month_Bottom = datepickView.findViewById(R.id.imgBtn_month_bottom);
        ib_Month_Bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                month.scrollToItem(month.getCurrentItem() + 1, true);
            }
        });

        ImageButton ib_Day_Top = datepickView.findViewById(R.id.imgBtn_day_top);
        ib_Day_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                day.scrollToItem(day.getCurrentItem() - 1, true);
            }
        });

        ImageButton ib_Day_Bottom = datepickView.findViewById(R.id.imgBtn_day_bottom);
        ib_Day_Bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                day.scrollToItem(day.getCurrentItem() + 1, true);
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        Button btn_Select_Date_Submit = datepickView.findViewById(R.id.btn_Select_Date_Submit);
        btn_Select_Date_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equals 1900 plus the year index, since the first listed year is currentYear -
                // yearOffset.
                int currentYear = DatePickerHelper.getCurrentYear() - DatePickerHelper.getYearOffset() + year.getCurrentItem();
                int currentMonth = month.getCurrentItem() + 1;
                int currentDay = day.getCurrentItem() + 1;
                callback.onDateSelected(currentYear, currentMonth, currentDay);
                dialog.dismiss();
            }
        });

        Button btn_Select_Date_Cancel = datepickView.findViewById(R.id.btn_Select_Date_Cancel);
        btn_Select_Date_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel, like a touch outside the dialog, closes it without calling the callback.
                dialog.dismiss();
            }
        });

        // The dialog is 82.9% of the screen width, and its height wraps the content.
        dialog.setContentView(datepickView, new ViewGroup.LayoutParams((int) (0.829f * DensityUtils.getScreenWidth(context)), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
