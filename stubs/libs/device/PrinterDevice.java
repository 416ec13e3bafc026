// Stand-in for the Bluetooth label printer SDK's device queue (the SDK is not served by any
// registry): the jobs waiting for the printer and the stream of the connected printer. Callers add
// a job and notify() while holding this object's monitor; ReaderTask writes the jobs out.
package device;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import job.PrintJob;

public class PrinterDevice {
    /** The one printer the SDK talks to. */
    public static final PrinterDevice instance = new PrinterDevice();

    public final Vector<PrintJob> queue = new Vector<>();
    /** False: jobs are queued and written by the reader thread, so callers give it time. */
    public boolean blocking;
    /** The connected printer's stream; null while not connected. */
    public OutputStream outputStream;

    public void write(byte[] data) throws IOException {
        OutputStream out = outputStream;
        if (out == null) {
            throw new IOException("Yaz\u0131c\u0131ya ba\u011Fl\u0131 de\u011Fil");
        }
        out.write(data);
        out.flush();
    }
}
