/*
 * Click handler that opens a list dialog of options read from the database for the current
 * salesman. Mode 0 asks for a credit card and any other mode asks for a cash box. The chosen row
 * goes to OptionSelectListener with the same button: mode 1 for the card list, 2 for the cash
 * list.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import app.core.CodeLabel;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.HomeActivity;

public final class PaymentChoiceListener implements View.OnClickListener {
    public final FastActivity activity;
    public final Button button;
    public final int mode;

    @Override
    public final void onClick(View view) {
        int selectedMode = this.mode;
        Button targetButton = this.button;
        FastActivity fastActivity = this.activity;
        switch (selectedMode) {
            case 0:
                // getWarehouseList gets a different category number per mode, 4 here and 1 below.
                // Both lists are limited to HomeActivity.currentSalesman's userId.
                CodeLabel[] bankList = fastActivity.database.getWarehouseList(4, HomeActivity.currentSalesman.userId);
                String[] bankNames = new String[bankList.length];
                // Empty card labels are shown as isimsiz so no row appears blank. The cash list
                // below shows its labels unchanged.
                for (int index = 0; index < bankList.length; index++)
                    bankNames[index] = bankList[index].label.isEmpty() ? "isimsiz" : bankList[index].label;
                // bankNames keeps bankList's order, so the row index OptionSelectListener receives
                // points to the matching entry.
                new AlertDialog.Builder(fastActivity).setTitle("Kredi Kartı Seçiniz!").setItems(bankNames, new OptionSelectListener(fastActivity, bankList, targetButton, 1)).show();
                break;
            default:
                bankList = fastActivity.database.getWarehouseList(1, HomeActivity.currentSalesman.userId);
                bankNames = new String[bankList.length];
                for (int index = 0; index < bankList.length; index++) bankNames[index] = bankList[index].label;
                new AlertDialog.Builder(fastActivity).setTitle("Nakit Kasası Seçiniz!").setItems(bankNames, new OptionSelectListener(fastActivity, bankList, targetButton, 2)).show();


        }

    }

    public PaymentChoiceListener(FastActivity activity, Button button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
    }


}
