// Stand-in for the ESC/POS thermal printer library's device connection (the library is not served by
// any registry): the link a print job's bytes are written to. Bluetooth, USB and TCP extend it.
package app.connection;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PrinterConnection {
    /** Set by connect(); null while not connected. */
    protected OutputStream outputStream;

    /** Opens the link to the printer. */
    public abstract void connect() throws IOException;

    public void write(byte[] bytes) throws IOException {
        if (outputStream == null) {
            throw new IOException("Yaz\u0131c\u0131ya ba\u011Fl\u0131 de\u011Fil");
        }
        outputStream.write(bytes);
        outputStream.flush();
    }

    public void disconnect() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException ignored) {
        }
        outputStream = null;
    }
}
