/*
 * Reacts on the UI thread to the outcome of a server connection check. On failure it shows a toast
 * saying the server could not be reached. On success it opens a document-cancel dialog with a
 * document number field and a button for choosing the refund cash register.
 */
package app.handlers;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanterex.mobile.FastPos.FastActivity;

public final class ConnectionResultRunnable implements Runnable {

    public final FastActivity activity;
    public final boolean success;

    public ConnectionResultRunnable(FastActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        FastActivity activity = this.activity;
        if (!this.success) {
            int DEFAULT_VALUE_2 = FastActivity.DEFAULT_VALUE;
            Toast.makeText(activity, "Sunucuya bağlanılamadı!", Toast.LENGTH_SHORT).show();
        } else {
            // Resets the chosen cash register so that a choice from an earlier dialog is not
            // reused.
            activity.cashId = 0;
            EditText editText = new EditText(activity);
            editText.setHint("Belge No");
            editText.setText("");
            LinearLayout wrapper = new LinearLayout(activity);
            // Orientation 1 is vertical, which stacks the field above the button.
            wrapper.setOrientation(1);
            wrapper.setPadding(50, 30, 50, 10);
            wrapper.addView(editText);
            Button button = new Button(activity);
            button.setText("İade Kasası Seçiniz");
            wrapper.addView(button);
            button.setOnClickListener(new FastActivityButtonListener(this.activity, 1));
            AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle("Belge İptal").setView(wrapper).setPositiveButton("Tamam", null).setNegativeButton("İptal", null).create();
            dialog.show();
            // The positive button's listener is replaced after show, because getButton returns
            // null before the dialog is shown. Clicks then go to CancelSaleClickListener instead
            // of closing the dialog automatically.
            Button b = dialog.getButton(-1);
            b.setOnClickListener(new CancelSaleClickListener(activity, editText, dialog));
        }
    }
}
