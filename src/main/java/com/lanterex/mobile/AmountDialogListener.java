/*
 * Handles the confirm button of an amount-entry dialog for one invoice line. It hides the soft
 * keyboard and parses the typed amount. It then writes the amount and its difference from the
 * requested amount onto the line in place, closes the dialog and refreshes the activity's item
 * adapter.
 */
package com.lanterex.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Hides the keyboard and stores the amount entered in the
 * dialog on the invoice line when the dialog button is clicked. */
public final class AmountDialogListener implements DialogInterface.OnClickListener {
    public final InvoiceCheckActivity activity;
    public final EditText amountField;
    public final InvoiceCheckActivity.InvoiceLine line;
    
    public AmountDialogListener(InvoiceCheckActivity activity, EditText amountBox, InvoiceCheckActivity.InvoiceLine line) {
        this.activity = activity;
        this.amountField = amountBox;
        this.line = line;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final InvoiceCheckActivity activity = this.activity;
      
        // getCurrentFocus is null when no view has focus, so the check avoids calling
        // getWindowToken on null.
        if(activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        
        // Commas become dots, so a decimal comma such as "7,5" parses as 7.5.
        String amountString = this.amountField.getText().toString().replace(',', '.');
                   
        Double lastEnteredAmount;
        try {
            // An empty field counts as 0. Text that still does not parse ends the click without
            // changing the line or refreshing the list.
            lastEnteredAmount = Double.parseDouble(amountString.length() == 0 ? "0" : amountString);
        } catch (NumberFormatException e) {
            return;
        }
        
        final InvoiceCheckActivity.InvoiceLine line = this.line;
        
        // Example: requested 10 and entered 7.5 give amountDiff 2.5. Zero, negative or NaN input
        // resets both values to 0.
        if(lastEnteredAmount > 0) {
            line.scannedAmount = lastEnteredAmount;
            line.amountDiff = line.requestedAmount - line.scannedAmount;
        } else {
            line.scannedAmount = 0d;
            line.amountDiff = 0d;
        }
                    
        dialog.dismiss();
        activity.itemAdapter.notifyDataSetChanged();
    }
    
}
