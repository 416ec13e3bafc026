// Stand-in for the ESC/POS thermal printer library's asynchronous print task (the library is not
// served by any registry): connects, writes the job's bytes (ESC/POS, or TSPL when useTsc is set),
// disconnects, then tells the listener on the UI thread.
package printing;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.connection.PrinterConnection;

import java.lang.ref.WeakReference;

import printer.BluetoothPrinterConnection;
import printer.BluetoothPrinterFinder;

public class PrintTask extends AsyncTask<EscPosPrinter, Integer, String> {

    public abstract static class PrintEventListener {
        public abstract void onPrintFinished();

        public abstract void onPrintError();
    }

    /** The printer is a TSC label printer speaking TSPL instead of ESC/POS. */
    public boolean useTsc;
    private final WeakReference<Context> context;
    private final PrintEventListener listener;

    public PrintTask(Context context, PrintEventListener listener) {
        this.context = new WeakReference<>(context);
        this.listener = listener;
    }

    /** Null when every job was printed, otherwise the error to show. */
    @Override
    protected String doInBackground(EscPosPrinter... printers) {
        for (EscPosPrinter printer : printers) {
            PrinterConnection connection = printer.connection;
            if (connection == null) {
                // No printer chosen: the first paired Bluetooth printer.
                BluetoothPrinterConnection[] paired = new BluetoothPrinterFinder().find();
                if (paired == null || paired.length == 0) {
                    return "Yaz\u0131c\u0131 bulunamad\u0131";
                }
                connection = paired[0];
            }
            try {
                byte[] bytes = useTsc ? printer.toTspl() : printer.toEscPos();
                connection.connect();
                try {
                    connection.write(bytes);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e("PrintTask", "print failed", e);
                return "Yazd\u0131rma hatas\u0131: " + e.getMessage();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            if (listener != null) {
                listener.onPrintFinished();
            }
            return;
        }
        Context ctx = context.get();
        if (ctx != null) {
            Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.onPrintError();
        }
    }
}
