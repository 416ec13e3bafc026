/*
 * Writes the date picked in a date dialog into OrderStatusActivity's dateText as day/month/year.
 * Day and month each go through ReportUtils.padLeft with width 2.
 */
package com.lanterex.mobile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.ui.ReportUtils;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final OrderStatusActivity activity;

    public DateSetListener(OrderStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, so month + 1 is shown: a November pick arrives as 10 and
        // appears as 11.
        activity.dateText.setText(
            new StringBuilder()
                .append(ReportUtils.padLeft(2, String.valueOf(day))).append("/")
                .append(ReportUtils.padLeft(2, String.valueOf(month + 1))).append("/")
                .append(year)
        );
    }
}
