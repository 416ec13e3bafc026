package app.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanterex.mobile.DatePickerClickListener;
import com.lanterex.mobile.QueryFilterDialogListener;
import com.lanterex.mobile.Sorgulama;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opens the filter dialog of the chosen report: one field for each parameter its query names (dates
 * with a date picker, customer and item names with a picker button whose id is the parameter's
 * row, as onActivityResult expects), and puts the entered values into the query on "Tamam".
 */
public final class QueryFilterClickListener implements View.OnClickListener {
    public final Sorgulama screen;

    public QueryFilterClickListener(Sorgulama screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Sorgulama s = screen;
        if (s.filter.dateRange == null) {
            AppUtils.showToast(s, "Sorgu seçilmeli. ");
            return;
        }
        s.llFiltreler = new LinearLayout(s);
        s.llFiltreler.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[s.columnDefinitions.length];
        for (int i = 0; i < s.columnDefinitions.length; i++) {
            String[] def = s.columnDefinitions[i];
            if (!s.filter.dateRange.contains(def[0]))
                continue;
            LinearLayout row = new LinearLayout(s);
            EditText field = new EditText(s);
            field.setId(i);
            field.setHint(def[1]);
            field.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (def[2].equals("Date")) {
                field.setFocusable(false);
                field.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                field.setOnClickListener(new DatePickerClickListener(s, field));
            }
            if (def[2].equals("Integer"))
                field.setInputType(InputType.TYPE_CLASS_NUMBER);
            row.addView(field);
            if (def[3].equals("btn")) {
                Button button = new Button(s);
                button.setId(i);
                button.setText("...");
                button.setOnClickListener(new SearchResultClickListener(s, button));
                row.addView(button);
            }
            s.llFiltreler.addView(row);
            fields[i] = field;
        }
        ScrollView scroll = new ScrollView(s);
        scroll.addView(s.llFiltreler);
        new AlertDialog.Builder(s).setTitle("Filtreler").setView(scroll)
                .setPositiveButton("Tamam", new QueryFilterDialogListener(s, fields))
                .setNegativeButton("İptal", null).show();
    }
}
