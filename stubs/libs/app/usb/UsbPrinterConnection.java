// Stand-in for the ESC/POS thermal printer library's USB connection (the library is not served by
// any registry): bulk transfers to the OUT endpoint of the device's printer-class interface.
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.connection.PrinterConnection;

import java.io.IOException;
import java.io.OutputStream;

public class UsbPrinterConnection extends PrinterConnection {
    public final UsbManager usbManager;
    public final UsbDevice device;
    private UsbDeviceConnection link;

    public UsbPrinterConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    @Override
    public void connect() throws IOException {
        UsbInterface printerInterface = null;
        UsbEndpoint out = null;
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                continue;
            }
            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint endpoint = candidate.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    printerInterface = candidate;
                    out = endpoint;
                    break;
                }
            }
        }
        if (out == null) {
            throw new IOException("USB yaz\u0131c\u0131 bulunamad\u0131");
        }
        link = usbManager.openDevice(device);
        if (link == null || !link.claimInterface(printerInterface, true)) {
            throw new IOException("USB yaz\u0131c\u0131 a\u00E7\u0131lamad\u0131");
        }
        final UsbDeviceConnection connection = link;
        final UsbEndpoint endpoint = out;
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    int sent = connection.bulkTransfer(endpoint, b, off, Math.min(len, 16384), 10000);
                    if (sent < 0) {
                        throw new IOException("USB yaz\u0131c\u0131ya g\u00F6nderilemedi");
                    }
                    off += sent;
                    len -= sent;
                }
            }
        };
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (link != null) {
            link.close();
        }
        link = null;
    }
}
