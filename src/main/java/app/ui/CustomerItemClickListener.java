/*
 * Handles a tap on a customer row in two modes. When selectFor is false and continueEnabled is
 * true, the menuId extra of the launching intent is mapped to a document code and transaction
 * code; a recognized menu id builds the default menu and opens that document for the customer
 * through MenuRepository, and any other id opens the customer's info screen. Otherwise the
 * customer's reference and definition are returned as this activity's result and the screen
 * closes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import app.core.Customer;
import app.core.MenuRepository;

import com.lanterex.mobile.CustomerInfoActivity;
import com.lanterex.mobile.CustomersActivity;

public final class CustomerItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Kept so the listener can read the activity's flags, intent and window, and start or finish
     * screens on its behalf.
     */
    public final CustomersActivity activity;

    public CustomerItemClickListener(CustomersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Both flags are read from the activity at tap time; if selectFor is true or
        // continueEnabled is false, the else branch returns the customer instead.
        if (!activity.selectFor && activity.continueEnabled) {
            // A missing menuId extra yields 0, which falls into the default case and so leads to
            // the info screen.
            Integer menuId = activity.getIntent().getIntExtra("menuId", 0);
            Customer customer =
                    (Customer) parent.getItemAtPosition(position);
            String docCode = "";
            Integer docTrCode = 0;
            // Each outer case group fixes docCode and its inner switch fixes docTrCode; for
            // example menuId 20 gives INVOICE with 3, and menuId 14 gives STFICHE with 1.
            switch (menuId) {
                case 9:
                case 17:
                    switch (menuId) {
                        case 9:
                            docTrCode = 2;
                            break;
                        case 17:
                            docTrCode = 1;
                            break;
                    }
                    docCode = "ORFICHE";
                    break;
                case 35:
                case 36:
                    switch (menuId) {
                        case 35:
                            docTrCode = 11;
                            break;
                        case 36:
                            docTrCode = 12;
                            break;
                    }
                    docCode = "KSLINES";
                    break;
                case 32:
                case 33:
                    switch (menuId) {
                        case 32:
                            docTrCode = 1;
                            break;
                        case 33:
                            docTrCode = 2;
                            break;
                    }
                    docCode = "CSROLL";
                    break;
                case 29:
                case 30:
                    switch (menuId) {
                        case 29:
                            docTrCode = 70;
                            break;
                        case 30:
                            docTrCode =
                                    72;
                            break;
                    }
                    docCode = "CLFICHE";
                    break;
                case 11:
                case 12:
                case 19:
                case 20:
                case 21:
                case 22:
                    switch (menuId) {
                        case 11:
                            docTrCode = 1;
                            break;
                        case 12:
                            docTrCode = 6;
                            break;
                        case 19:
                            docTrCode = 8;
                            break;
                        case 20:
                            docTrCode = 3;
                            break;
                        case 21:
                            docTrCode = 7;
                            break;
                        case 22:
                            docTrCode = 2;
                            break;
                    }
                    docCode = "INVOICE";
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 14:
                case 15:
                case 24:
                case 25:
                case 61:
                case 62:
                case 63:
                    switch (menuId) {
                        case 4:
                            docTrCode = 61;
                            break;
                        case 5:
                            docTrCode = 62;
                            break;
                        case 6:
                            docTrCode =
                                    64;
                            break;
                        case 7:
                            docTrCode = 25;
                            break;
                        case 14:
                            docTrCode = 1;
                            break;
                        case 15:
                            docTrCode = 6;
                            break;
                        case 24:
                            docTrCode = 8;
                            break;
                        case 25:
                            docTrCode = 3;
                            break;
                        case 61:
                            docTrCode = 11;
                            break;
                        case 62:
                            docTrCode = 12;
                            break;
                        case 63:
                            docTrCode = 13;
                            break;
                    }
                    docCode = "STFICHE";
                    break;
                // Unlisted menu ids clear both values so the check below fails.
                default:
                    docTrCode = 0;
                    docCode = "";
                    break;
            }

            // Every listed case sets a non-empty code and a non-zero transaction code, so only the
            // default case reaches the else branch; openDocument receives just the menu id and the
            // customer reference, so the two codes only decide which branch runs.
            if (!docCode.equals("") && !docTrCode.equals(0)) {
                MenuRepository.createDefaultMenu();
                MenuRepository.openDocument(activity, menuId, customer.logicalRef);

            } else {
                // Sets the window's soft keyboard state to always hidden before leaving for the
                // info screen.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Intent intent = new Intent(
                        activity.getApplicationContext(), CustomerInfoActivity.class);
                // The info screen and the picking caller read the same two extra keys, including
                // the trailing underscore in clcard_definition_.
                intent.putExtra("clcard_logicalref", customer.logicalRef);
                intent.putExtra("clcard_definition_", customer.definition);
                activity.startActivity(intent);
            }

        }
        // Basit customer seçimi
        else {
            // The item is cast to Customer, so the adapter must hold Customer objects for either
            // branch to work.
            Customer customer =
                    (Customer) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.putExtra("clcard_logicalref", customer.logicalRef);
            intent.putExtra("clcard_definition_", customer.definition);
            // RESULT_OK with the two extras goes back to whichever activity started this one for a
            // result, and finish() closes the list.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
