// Stand-in for the ESC/POS thermal printer library's Bluetooth printer list (the library is not
// served by any registry): the paired devices whose Bluetooth class is an imaging (printer) device.
package printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class BluetoothPrinterFinder {

    /** Null when the phone has no Bluetooth; empty when no printer is paired. */
    @SuppressLint("MissingPermission")
    public BluetoothPrinterConnection[] find() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        ArrayList<BluetoothPrinterConnection> printers = new ArrayList<>();
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                BluetoothClass type = device.getBluetoothClass();
                if (type != null && type.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    printers.add(new BluetoothPrinterConnection(device));
                }
            }
        } catch (SecurityException e) {
            // Bluetooth permission not granted yet: no printer can be listed.
        }
        return printers.toArray(new BluetoothPrinterConnection[0]);
    }
}
