package app.listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.View;

import app.callbacks.CallbackHandler;
import app.ui.AppUtils;

import com.lanterex.mobile.thermalprinter.EscPosPrint;

/**
 * The print screen's buttons: mode 0 picks a Bluetooth printer, 1 prints over USB, 2 leaves.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    public final EscPosPrint activity;
    public final int mode;

    public ButtonClickListener(EscPosPrint activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // The printer list is shown once the Bluetooth permissions are held.
                activity.requestBluetoothPermissions(new CallbackHandler(EscPosPrint.ZERO, activity));
                return;
            case 1:
                // The first attached USB device; its permission broadcast starts the print.
                UsbManager usbManager = (UsbManager) activity.getSystemService(EscPosPrint.USB_SERVICE);
                UsbDevice usbDevice = null;
                if (usbManager != null) {
                    for (UsbDevice device : usbManager.getDeviceList().values()) {
                        usbDevice = device;
                        break;
                    }
                }
                if (usbDevice == null) {
                    AppUtils.showToast(activity, "USB yazıcı bulunamadı");
                    return;
                }
                PendingIntent permissionIntent = PendingIntent.getBroadcast(activity, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName()),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                activity.registerReceiver(activity.usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                usbManager.requestPermission(usbDevice, permissionIntent);
                return;
            default:
                activity.finish();
        }
    }
}
