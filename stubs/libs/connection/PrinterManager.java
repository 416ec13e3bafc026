// Stand-in for the Bluetooth label printer SDK's port (the SDK is not served by any registry): the
// RFCOMM (serial port profile) link to the printer. Without the device the connect fails, as on a
// phone out of the printer's reach.
package connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import device.PrinterDevice;

import java.io.IOException;
import java.util.UUID;

public class PrinterManager {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static PrinterManager instance;
    public boolean connected;
    private BluetoothSocket socket;

    /** Whether the text is a Bluetooth address the SDK can connect to. */
    public static boolean isKnownAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    @SuppressLint("MissingPermission")
    public void connect(BluetoothDevice device) throws IOException {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (SecurityException e) {
            throw new IOException(e);
        }
        PrinterDevice.instance.outputStream = socket.getOutputStream();
        connected = true;
    }

    /** Lets the queued labels go out (up to 3 s), then closes the link. */
    public void close() throws IOException, InterruptedException {
        PrinterDevice device = PrinterDevice.instance;
        for (int i = 0; i < 30 && connected && !device.queue.isEmpty(); i++) {
            Thread.sleep(100);
        }
        connected = false;
        device.queue.clear();
        device.outputStream = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
