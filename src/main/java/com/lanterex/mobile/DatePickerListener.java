/*
 * Writes the date chosen in a DatePickerDialog into the TextView it was built with, as
 * day/month/year: day and month go through ReportUtils.padLeft to two characters, and the
 * zero-based month gets one added, so month index 2 is written as 3.
 */
package com.lanterex.mobile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import app.ui.ReportUtils;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener
{
	public final TextView textView;

	public DatePickerListener(TextView v)
	{
		textView=v;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		String result = ReportUtils.padLeft(2, String.valueOf(dayOfMonth)) + "/" +
		ReportUtils.padLeft(2, String.valueOf(monthOfYear + 1 )) + "/" + year;

		textView.setText(result);
	}
}
