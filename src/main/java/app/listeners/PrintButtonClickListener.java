package app.listeners;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.connection.TcpPrinterConnection;
import app.ui.CallbackHandler;

import com.lanterex.mobile.R;
import com.lanterex.mobile.thermalprinter.EscPosPrint;
import com.lanterex.mobile.thermalprinter.PrintFinishedListener;

import printing.PrintTask;

/**
 * The print buttons: mode 0 prints on the chosen Bluetooth printer, 1 on the TCP/IP printer.
 */
public final class PrintButtonClickListener implements View.OnClickListener {
    public final EscPosPrint activity;
    public final int mode;

    public PrintButtonClickListener(EscPosPrint activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            // Prints once the Bluetooth permissions are held.
            activity.requestBluetoothPermissions(new CallbackHandler(EscPosPrint.ZERO, activity));
            return;
        }
        String address = ((EditText) activity.findViewById(R.id.edittext_tcp_ip)).getText().toString().trim();
        PrintTask printTask = new PrintTask(activity, new PrintFinishedListener());
        printTask.useTsc = ((CheckBox) activity.findViewById(R.id.checkBox_tsc)).isChecked();
        printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                activity.printReceipt(new TcpPrinterConnection(address, TcpPrinterConnection.DEFAULT_PORT)));
    }
}
