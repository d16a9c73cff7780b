/*
 * Offers year, month and day NumberPicker wheels. Years run from 1900 to the current year, months
 * from 1 to 12, and days up to the length of the chosen month. The constructor clamps the given
 * date into these ranges. Changing the year or month re-limits the day wheel. Confirming reports
 * the date as yyyy-MM-dd along with the year's offset from 1900.
 */
package com.elnevan.lite.widget.wheel;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date on year, month and day wheels and reports it as yyyy-MM-dd with the position of the
 * year among the years offered.
 */
public class TimeDialog extends WheelDialog {
    private static final int FIRST_YEAR = 1900;
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private SelectDataListener listener;

    public TimeDialog(Context context, int year, int month, int day) {
        super(context);
        titleView.setText("选择日期");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel = addWheel();
        yearWheel.setMinValue(FIRST_YEAR);
        yearWheel.setMaxValue(thisYear);
        // Clamps the start year: 1850 becomes 1900, and a year past the current one becomes the
        // current year.
        yearWheel.setValue(Math.max(FIRST_YEAR, Math.min(thisYear, year)));
        monthWheel = addWheel();
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setValue(Math.max(1, Math.min(12, month)));
        dayWheel = addWheel();
        dayWheel.setMinValue(1);
        // The month's length is set before the day is placed, so the clamp fits the chosen month:
        // day 31 in February 2019 becomes 28.
        updateDays();
        dayWheel.setValue(Math.max(1, Math.min(dayWheel.getMaxValue(), day)));
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // The year wheel shares this listener because February's length depends on the year:
        // 2020-02 has 29 days, 2021-02 has 28. NumberPicker moves a current value above a lowered
        // maximum down to it.
        yearWheel.setOnValueChangedListener(monthChanged);
        monthWheel.setOnValueChangedListener(monthChanged);
    }

    /** Limits the day wheel to the days of the chosen month. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields so the date is exactly the first of the month. Calendar
        // months are zero-based, hence the -1.
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setListener(SelectDataListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            // Locale.US keeps ASCII digits. For example, 2021, 3, 7 gives "2021-03-07" with
            // position 121.
            listener.onSelected(String.format(Locale.US, "%04d-%02d-%02d", yearWheel.getValue(),
                    monthWheel.getValue(), dayWheel.getValue()), yearWheel.getValue() - FIRST_YEAR);
        }
    }
}
