/*
 * Dialog button handler that calls LabelActivity.disconnect for the bound activity and does not
 * dismiss the dialog itself.
 */
package app.ui;

import android.content.DialogInterface;

import com.lanterex.mobile.LabelActivity;

public final class LabelBluetoothListener implements DialogInterface.OnClickListener {
    public final LabelActivity activity;
    public LabelBluetoothListener(LabelActivity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LabelActivity.disconnect(activity);
    }
}
