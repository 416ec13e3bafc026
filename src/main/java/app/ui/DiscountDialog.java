/*
 * Builds two modal discount dialogs and hands the chosen discounts back through a ResultCallback
 * as a list of RateEntry. showPercent offers five free numeric fields, while showCode lists
 * discount cards for one special code from the local database, each with a checkbox and a
 * percentage computed from its formula. Both confirm buttons clear and refill the shared selected
 * list, dismiss the dialog and then pass that same list to the callback. The cancel buttons close
 * the dialog without calling the callback.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.RateEntry;
import com.lanterex.mobile.BarposDatabase;

import java.util.ArrayList;

public final class DiscountDialog {
    public final Context context;
    /**
     * Shared by both dialogs and every confirmation: it is cleared and refilled each time, and the
     * callback receives this instance itself, so a caller that keeps it sees a later selection
     * replace an earlier one.
     */
    public final ArrayList<RateEntry> selected = new ArrayList<>();
    public final ResultCallback result;

    public DiscountDialog(Context context, ResultCallback result) {
        this.context = context;
        this.result = result;
    }

    /**
     * Each non-empty field becomes one entry named by its hint, in field order; filling fields 2
     * and 4 with 10 and 5.5 yields "İskonto 2" = 10.0 and "İskonto 4" = 5.5.
     */
    public void showPercent() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(llp);
        parent.setGravity(Gravity.CLIP_VERTICAL);
        parent.setPadding(2, 2, 2, 2);

        TextView title = new TextView(context);
        title.setText("İndirim Girişi");
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);

        EditText[] editTexts = new EditText[5];
        for (int i = 0; i < editTexts.length; i++) {
            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setLayoutParams(llp);

            editTexts[i] = new EditText(context);
            // Ids 0 to 4 follow the array index; the hint set below doubles as the entry name read
            // back on confirmation.
            editTexts[i].setId(i);
            editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editTexts[i].setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            editTexts[i].setHint("İskonto " + (i + 1));

            innerLayout.addView(editTexts[i]);
            parent.addView(innerLayout);
        }

        alert.setView(parent);
        alert.setCustomTitle(title);
        // Not cancelable, so the back key and taps outside do not close it; only the two buttons
        // do.
        alert.setCancelable(false);
        alert.setNegativeButton("İptal", new CancelListener());
        alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selected.clear();
                for (int k = 0; k < editTexts.length; k++) {
                    // Empty fields are skipped, so no entry is produced for them.
                    if (editTexts[k] != null && editTexts[k].getText().length() != 0) {
                        selected.add(new RateEntry(editTexts[k].getHint().toString(),
                                Double.parseDouble(editTexts[k].getText().toString()), 'E', 0.0));
                    }
                }
                // The dialog is dismissed first, and the callback then gets the refilled shared
                // list.
                dialogInterface.dismiss();
                result.onResult(selected);
            }
        });

        Dialog dialog = alert.create();

        // Exceptions from show are printed and not rethrown; in that case the callback is never
        // reached.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists DECARDS rows with ACTIVE=0, CARDTYPE=2 and SPECODE equal to spe, ordered by FORMULA;
     * on confirmation each checked row whose percentage is not blank becomes an entry.
     */
    public void showCode(String spe) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        ScrollView scrollview = new ScrollView(context);

        LinearLayout parent = new LinearLayout(context);
        TableLayout table = new TableLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(llp);
        parent.setGravity(Gravity.CLIP_VERTICAL);
        parent.setPadding(2, 2, 2, 2);

        TextView title = new TextView(context);
        title.setText("İndirim Girişi");
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);

        BarposDatabase db = BarposDatabase.getInstance(context);
        // Single quotes are doubled so the value stays inside the SQL string literal
        Cursor cursor = db.runRawQuery("SELECT LOGICALREF, CODE , DEFINITION_, FORMULA, SPECODE" +
                " FROM DECARDS WHERE ACTIVE=0 AND CARDTYPE=2 AND SPECODE ='" +
                (spe == null ? null : spe.replace("'", "''")) +
                "' ORDER BY FORMULA ");

        int d = Color.BLACK;

        // One table row per card, with children added as checkbox, code and percentage; the
        // confirm handler reads them back by positions 0, 1 and 2, so this order must not change.
        while (cursor.moveToNext()) {
            TableRow row = new TableRow(context);

            row.setOnClickListener(new RowClickListener());

            CheckBox checkBox = new CheckBox(context);
            checkBox.setGravity(Gravity.LEFT);
            row.addView(checkBox);

            d = d == Color.BLACK ? Color.DKGRAY : Color.BLACK;

            TextView codeView = new TextView(context);
            codeView.setGravity(Gravity.LEFT);
            // The trailing space only pads the column; the confirm handler trims it off the entry
            // name.
            codeView.setText(cursor.getString(cursor.getColumnIndex("CODE")).trim() + " ");
            row.addView(codeView);

            // Which placeholder tokens become "1" depends on whether spe is "GENELE"; every
            // occurrence of each listed token is replaced before evaluation.
            String discount1 = spe.equals("GENELE") ?
                    cursor.getString(cursor.getColumnIndex("FORMULA")).trim().replace("P21", "1").replace("P83", "1") :
                    cursor.getString(cursor.getColumnIndex("FORMULA")).trim().replace("P1", "1").replace("P2", "1").replace("P3", "1");

            // An empty formula stays empty, so its row is skipped even when checked; otherwise the
            // evaluated value is scaled by 100, so a result of 0.25 is shown as "25.0".
            if (discount1.length() > 0) {
                discount1 = String.valueOf(AppUtils.evaluate(discount1) * 100.0);
            }

            TextView discountView = new TextView(context);
            discountView.setGravity(Gravity.LEFT);

            discountView.setText(discount1 + " ");
            row.addView(discountView);

            table.addView(row);
        }
        cursor.close();
        cursor.close();

        parent.addView(table);

        // The table sits in a vertical layout inside a scroll view, so a long card list can
        // scroll.
        scrollview.addView(parent);
        alert.setView(scrollview);
        alert.setCustomTitle(title);
        alert.setCancelable(false);
        alert.setNegativeButton("İptal", new NegativeButtonListener());
        alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                selected.clear();

                for (int j = 0; j < table.getChildCount(); j++) {
                    TableRow row = (TableRow) table.getChildAt(j);

                    CheckBox checkBox = (CheckBox) row.getChildAt(0);
                    TextView label = (TextView) row.getChildAt(1);
                    TextView discount = (TextView) row.getChildAt(2);

                    // Double.parseDouble ignores the padding space, so the text "25.0 " parses as
                    // 25.0.
                    if (checkBox.isChecked() && discount.getText().toString().trim().length() > 0) {
                        // Entries from this dialog carry 'T' where showPercent's carry 'E'; the
                        // last argument is 0.0 in both.
                        selected.add(new RateEntry(label.getText().toString().trim(), Double.parseDouble(discount.getText().toString()), 'T', 0.0));
                    }
                }
                dialogInterface.dismiss();
                result.onResult(selected);
            }
        });

        Dialog dlg = alert.create();
        try {
            dlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
