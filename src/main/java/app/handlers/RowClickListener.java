/*
 * Handles a row or tab click in one of three ways: mode 0 recomputes a remainder through
 * FastActivity.updateRemainder, mode 1 highlights a tapped invoice row, puts its number and
 * description in the action bar and toggles its checkbox, and any other mode switches a two-pane
 * printer screen back to its first pane. The highlighted row is shared through the activity's
 * fieldTemp[0], so only one row stays highlighted at a time.
 */
package app.handlers;

import android.app.ActionBar;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.AppUtils;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.thermalprinter.EscPosPrint;

public final class RowClickListener implements View.OnClickListener {
    public final int mode;
    public final Object context;
    public final View layoutView;
    public final Object buttonValue;
    public final View viewValue;
    public final TextView labelView;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                FastActivity fastActivity = (FastActivity) context;
                EditText editText = (EditText) layoutView;
                Double double1 = (Double) buttonValue;
                EditText editText2 = (EditText) viewValue;
                EditText editText3 = (EditText) labelView;
                FastActivity.updateRemainder(editText, double1, editText2, editText3);
                break;
            case 1:
                com.lanterex.mobile.DispatchSearchClickListener ClickLsr = (com.lanterex.mobile.DispatchSearchClickListener) context;
                TableRow row = (TableRow) layoutView;
                TextView invoiceNoText = (TextView) viewValue;
                CheckBox selectCheckbox = (CheckBox) buttonValue;
                InvoiceCheckActivity activity = ClickLsr.activity;
                TableRow[] rowAr = activity.fieldTemp;
                // Restores the previous row's stripe from its Integer tag: even gives white, odd
                // gives #F5F7FA, and a missing or non-Integer tag counts as 0. Example: tag 3
                // restores #F5F7FA.
                if (rowAr[0] != null) {
                    View prevRow = rowAr[0];
                    int prevIdx = (prevRow.getTag() instanceof Integer) ? (Integer) prevRow.getTag() : 0;
                    String prevColor = (prevIdx % 2 == 0) ? "#FFFFFF" : "#F5F7FA";
                    prevRow.setBackgroundColor(Color.parseColor(prevColor));
                }
                row.setBackgroundColor(Color.parseColor("#FFE0B2"));
                // Remembering this row lets the next click clear its highlight; tapping the same
                // row again restores its stripe and then highlights it once more.
                rowAr[0] = row;

                String invoiceNo = invoiceNoText.getText().toString().trim();
                String description = labelView.getText().toString().trim();
                String headerText;
                // Example: invoice number A12 and description Bread give A12/Bread; an empty
                // number leaves the description alone.
                if (!invoiceNo.isEmpty()) {
                    headerText = invoiceNo + "/" + description;
                } else {
                    headerText = description;
                }

                ActionBar actionBar = activity.getActionBar();
                AppUtils.styleActionBar(actionBar, headerText);
                // Each click flips the checkbox, so a second tap on the same row unticks it.
                selectCheckbox.setChecked(!selectCheckbox.isChecked());
                break;
            default:
                EscPosPrint pp = (EscPosPrint) context;
                LinearLayout firstContent = (LinearLayout) layoutView;
                LinearLayout secondContent = (LinearLayout) viewValue;
                Button firstBtn = (Button) labelView;
                Button secondBtn = (Button) buttonValue;
                // Mirror of OrderTabClickListener mode 2: the first pane comes back and its button
                // gets colorAccent again.
                firstContent.setVisibility(View.VISIBLE);
                secondContent.setVisibility(View.GONE);
                firstBtn.setBackgroundColor(pp.getResources().getColor(R.color.colorAccent));
                secondBtn.setBackgroundColor(pp.getResources().getColor(R.color.demo_color));
                break;
        }
    }

    /**
     * Always mode 0; summary and remainder must be EditTexts, as the casts in onClick require.
     */
    public RowClickListener(FastActivity act, EditText row, Double price, EditText summary, EditText remainder) {
        mode = 0;
        context = act;
        layoutView = row;
        buttonValue = price;
        viewValue = summary;
        labelView = remainder;
    }

    /**
     * The mode comes from act. For mode 1, clickLsr must be a DispatchSearchClickListener, row a TableRow
     * and selectCheckbox a CheckBox, or the casts in onClick fail.
     */
    public RowClickListener(Object clickLsr, LinearLayout row, View invoiceNo, TextView description, Button selectCheckbox, int act) {
        mode = act;
        context = clickLsr;
        layoutView = row;
        viewValue = invoiceNo;
        labelView = description;
        buttonValue = selectCheckbox;
    }
}
