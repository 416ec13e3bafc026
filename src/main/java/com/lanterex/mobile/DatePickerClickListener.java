package com.lanterex.mobile;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import app.ui.ReportUtils;

import java.util.Calendar;

// Shows a date picker for a particular query filter.
public final class DatePickerClickListener implements View.OnClickListener {
  public final Sorgulama screen;
  public final EditText dateField;

  public DatePickerClickListener(Sorgulama screen, EditText dateField) {
    this.screen = screen;
    this.dateField = dateField;
  }

  @Override
  public void onClick(View v) {
    // Use the current date as the default date in the picker
    
    final Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);
    
    // The chosen date is written to the field as dd/MM/yyyy

    DatePickerDialog dpDialog = new DatePickerDialog(screen, new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        dateField.setText(ReportUtils.padLeft(2, String.valueOf(dayOfMonth)) + "/" + ReportUtils.padLeft(2, String.valueOf((monthOfYear + 1))) + "/" + year);
      }
    }, year, month, day);
    
    dpDialog.show();
  }
}
