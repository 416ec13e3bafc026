package app.ui;

import android.content.DialogInterface;
import android.util.Log;

import alert.AlertUtil;

import com.lanterex.mobile.LabelActivity;
// Disconnects, then connects to the Bluetooth device whose address is typed in the address field.
public final class BluetoothConnectListener implements DialogInterface.OnClickListener {
    public final LabelActivity activity;
    public BluetoothConnectListener(LabelActivity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int item) {
        LabelActivity activity = this.activity;
        // Disconnecting first drops any earlier link before connecting. getRemoteDevice throws
        // IllegalArgumentException for a badly formed address, which is logged and shown in an
        // alert; the connection itself runs in LabelActivity's ConnectTask.
        try {
            LabelActivity.disconnect(activity);
            LabelActivity.connect(activity, activity.bluetoothAdapter.getRemoteDevice(activity.addressField.getText().toString()));
        } catch (IllegalArgumentException e) {
            Log.e("BluetoothConnectMenu", e.getMessage(), e);
            AlertUtil.showAlert(activity.activityContext, "Alert", e.getMessage());
        }
    }
}
