/*
 * Takes the date picked in a DatePickerDialog, stores it in a shared Calendar and writes it into
 * an EditText as day/month/year.
 */
package app.handlers;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Calendar calendar;
    public final EditText dateField;

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        int prefs = FastActivity.DEFAULT_VALUE;
        // DatePicker months are zero-based like Calendar's, so the values pass through unchanged.
        // The shared Calendar keeps the chosen date after the dialog closes.
        this.calendar.set(year, month, dayOfMonth);
        // The pattern gives a two-digit day and month and a four-digit year, separated by slashes,
        // formatted with a Turkish locale.
        String formatted = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr", "TR")).format(this.calendar.getTime());
        this.dateField.setText(formatted);
    }

    public DateSetListener(Calendar cal, EditText field) {
        this.calendar = cal;
        this.dateField = field;
    }
}
