// Stand-in for the ESC/POS thermal printer library's Bluetooth connection (the library is not served
// by any registry): an RFCOMM (serial port profile) socket to a paired printer. Without the device
// the connect fails, as on a phone out of the printer's reach.
package printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.connection.PrinterConnection;

import java.io.IOException;
import java.util.UUID;

public class BluetoothPrinterConnection extends PrinterConnection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothPrinterConnection(BluetoothDevice device) {
        this.device = device;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void connect() throws IOException {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (SecurityException e) {
            throw new IOException(e);
        }
        outputStream = socket.getOutputStream();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
