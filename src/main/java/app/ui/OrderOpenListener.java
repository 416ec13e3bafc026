/*
 * Acts only when orderKey is non-null, and orderKey is used for nothing beyond that check; the
 * data comes from keyView's text. The dialog is dismissed before the intent is built, so a
 * malformed name still closes the dialog but opens nothing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.OrderEnterActivity;

// Closes the open dialog and opens OrderEnterActivity with extras parsed from the clicked entry's
// underscore-separated name.
public final class OrderOpenListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final String orderKey;
    public final TextView keyView;
    public OrderOpenListener(HomeActivity activity, String orderKey, TextView keyView) {
        this.activity = activity;
        this.orderKey = orderKey;
        this.keyView = keyView;
    }
    @Override
    public void onClick(View v) {
        if (orderKey != null) {
            // The name splits into DOC, Trcode, clcard_logicalref and CYPHCODE; for example,
            // "S1_8_42_null" gives DOC "S1", Trcode 8, reference 42 and an empty CYPHCODE.
            String[] parts = keyView.getText().toString().split("_");
            HomeActivity activity = this.activity;
            Dialog dialog = activity.documentDialog;
            if (dialog != null) dialog.dismiss();
            activity.documentDialog = null;
            // Fewer than four parts, or a non-numeric second or third part, throws; the exception
            // is swallowed and no activity starts.
            try {
                Intent intent = new Intent(activity, OrderEnterActivity.class);
                intent.putExtra("clcard_logicalref", Integer.valueOf(parts[2]));
                intent.putExtra("DOC", parts[0]);
                intent.putExtra("Trcode", Short.valueOf(parts[1]));
                String cyph = parts[3];
                intent.putExtra("CYPHCODE", cyph.contains("null") ? "" : cyph);
                intent.putExtra("SerializeFileName", keyView.getText().toString());
                activity.startActivity(intent);
            } catch (Exception ignored) { }
        }
    }
}
