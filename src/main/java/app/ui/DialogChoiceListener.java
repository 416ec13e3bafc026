/*
 * Handles a click in one of two list dialogs, with mode choosing the branch. Mode 0 starts a
 * client visit on a RouteActivity. It takes the client reference from the clicked table row,
 * optionally checks the distance to the client against a coverage radius, and then records the
 * visit start. Any other mode sets the selected printer on an EscPosPrint screen and saves its
 * name as the default. The payload and extra values are cast per mode, so callers must pass the
 * types that branch expects.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanterex.mobile.R;
import com.lanterex.mobile.RouteActivity;
import com.lanterex.mobile.thermalprinter.EscPosPrint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.AppSettings;
import printer.BluetoothPrinterConnection;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

  /**
   * 0 selects the route-visit branch; every other value selects the printer branch.
   */
  public final int mode;
  public final Activity activity;
  /**
   * Mode 0: the client name String; otherwise a BluetoothPrinterConnection array.
   */
  public final Serializable payload;
  /**
   * Mode 0: the clicked TableRow; otherwise the String array of names shown in the dialog, one
   * entry longer than the printer array.
   */
  public final Object extra;

  public void onClick(DialogInterface dialog, int position) {
    switch (mode) {
      case 0:
        RouteActivity activity = (RouteActivity) this.activity;
        String name = (String) payload;
        ViewGroup group = (TableRow) this.extra;
        int defaultValue = RouteActivity.DEFAULT_VALUE;
        // Switches to tab 1 before any validation; a failed distance check switches back to tab 0
        // further down.
        activity.showTab(1);
        activity.nonVisitButton.setEnabled(false);
        Integer zero = 0;
        // Reset first so that a failed parse below leaves 0 rather than the previously selected
        // client's reference.
        activity.clientRef = zero;

        try {
          activity.clientName = name;
          // The reference is the text of the row's fourth child (index 3); clientName is assigned
          // before this parse.
          activity.clientRef = Integer.parseInt(((TextView) group.getChildAt(3)).getText().toString().trim());
          TextView tvClName = activity.findViewById(R.id.tvClName);
          tvClName.setText(activity.clientName);
        } catch (Exception e) {
        }
        boolean gpsCheck = activity.gpsCheckEnabled;
        if (gpsCheck) {
          // Both coordinates at exactly 0 are taken as no GPS fix, and then the distance check is
          // skipped.
          if (gpsCheck && (activity.coordinates.latitude == 0 && activity.coordinates.longitude == 0)) {
            AppUtils.showToast(activity, "Gps Bilgileri Alınamadı! ");
          } else {
            float distance = activity.computeDistance(activity.coordinates.latitude, activity.coordinates.longitude, activity.clientRef);
            // A distance of exactly 0 is rejected along with anything beyond the radius, e.g.
            // radius 100: 150 fails, 80 passes; NaN also fails because the negated comparison is
            // true.
            if (distance == 0.0F || !(distance <= activity.coverageRadius)) {
              String msg = "Kapsam alanı dışındasınız ! (En az " + String.valueOf(activity.coverageRadius) + " Metre)";
              AppUtils.showToast(activity, msg);
              activity.showTab(zero);
              return;
            }
          }
        }

        activity.getActionBar().setTitle("Rut İşlemleri [" + activity.coordinates.latitude + ":" + activity.coordinates.longitude + "]");
        activity.visitStartDate = new Date();
        activity.visitStartTime = ReportUtils.parseVersionCode((new SimpleDateFormat("HH:mm:ss")).format(new Date()));
        ((EditText) activity.findViewById(R.id.etVisitContent)).setText("");
        // Set only after every check has passed, as the last step of the visit start.
        activity.visitInProgress = true;
        return;
      default:
        EscPosPrint escPosPrint = (EscPosPrint) this.activity;
        BluetoothPrinterConnection[] uspPrinters = (BluetoothPrinterConnection[]) this.payload;
        String[] printerNames = (String[]) this.extra;

        // Dialog position 0 is a "none" entry, so printers are offset by one: position 3 selects
        // uspPrinters[2] but the label printerNames[3].
        int which = position - 1;
        if (which == -1) {
          // Choosing "none" clears the selection and leaves the saved default name unchanged.
          escPosPrint.selectedUsbPrinter = null;
        } else {
          int zeroValue = EscPosPrint.ZERO;
          escPosPrint.selectedUsbPrinter = uspPrinters[which];
          AppSettings.InstanceHolder.INSTANCE.saveValue("defaultPrinterName", printerNames[position]);
        }

        Button button = escPosPrint.findViewById(R.id.button_bluetooth_browse);
        // The browse button shows the chosen label, including the "none" entry at position 0.
        button.setText(printerNames[position]);
    }
  }

  public DialogChoiceListener(Activity activity, Serializable payload, Object extra, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.payload = payload;
    this.extra = extra;
  }
}
