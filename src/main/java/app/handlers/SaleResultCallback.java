/*
 * Applies the server's answer to an item-cancel request to the local sale lines. When the reply's
 * success flag is true it reads the cancelled quantity again from the dialog field and then
 * changes the line at position. The line is removed if the quantity equals its amount and reduced
 * by the quantity otherwise, and the screen is then redrawn. A false flag leaves the list
 * untouched.
 */
package app.handlers;

import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.ItemActionHandler;

import app.core.ItemRegistry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Ürün iptal sonucu callback'i.
public final class SaleResultCallback implements FastActivity.JsonCallback {
    public final EditText amountField;
    public final ItemActionHandler owner;
    public final int position;

    @Override
    public void onResult(JSONObject jsonResponse) {
        EditText amountField = this.amountField;
        int position = this.position;
        ItemActionHandler ownerHandler = owner;

        try {
            // A reply without a boolean success key throws JSONException, which is caught below,
            // so nothing changes.
            if (!jsonResponse.getBoolean("success")) {
                return;
            }
            Double enteredValue = Double.valueOf(amountField.getText().toString());
            
            ArrayList<SaleLine> items = ItemRegistry.items;
            // position must still refer to the same line as when the dialog was opened.
            Double existingValue = Double.valueOf(items.get(position).amount);
            
            // Exact Double equality decides: with amount 5, entering 5 removes the line, while
            // entering 2 leaves 3.
            boolean isEqual = enteredValue.equals(existingValue);
            FastActivity fastActivity = ownerHandler.activity;
            
            if (isEqual) {
                fastActivity.removeItem(position);
            } else {
                Double newQuantity = Double.valueOf(items.get(position).amount - Double.valueOf(amountField.getText().toString()).doubleValue());
                SaleLine item = items.get(position);
                item.amount = newQuantity;
            }
            
            fastActivity.refreshScreen();
        } catch (JSONException e) {
        }
    }

    public SaleResultCallback(ItemActionHandler owner, EditText amountField, int position) {
        this.owner = owner;
        this.amountField = amountField;
        this.position = position;
    }
}
