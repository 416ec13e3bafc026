package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.await;
import static com.lanterex.mobile.JobSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 33: labels of a production slip printed on a paired Bluetooth label printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelJobTest {
    static final String PRINTER = "00:11:22:AA:BB:CC";

    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void documentListPrintsTheProductionSlipLabelsOnTheBluetoothPrinter() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        // a production slip (TRCODE 13) saved on this terminal today: 3 of item 1
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JobSteps.db().getWritableDatabase().execSQL("INSERT INTO STFICHE (LOGICALREF, TRCODE, FICHENO, DATE_, CLIENTREF, BILLED, NETTOTAL) "
                + "VALUES (900, 13, 'URT000001', ?, 0, 0, 0)", new Object[]{today});
        JobSteps.db().getWritableDatabase().execSQL("INSERT INTO STLINE (STFICHEREF, STOCKREF, LINETYPE, TRCODE, AMOUNT) VALUES (900, 1, 0, 13, 3)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = bluetooth.getRemoteDevice(PRINTER);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));

        home.orderBtn(null);
        OrdersActivity orders = open(home, OrdersActivity.class);
        ((Spinner) orders.findViewById(R.id.spListTypeFromGlobal)).setSelection(5);
        ShadowLooper.idleMainLooper();
        orders.findViewById(R.id.btListingFromGlobal).performClick();
        ListView list = orders.findViewById(R.id.listOrders);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        assertEquals(0, (int) orders.selectedPosition);
        RoboMenuItem label = new RoboMenuItem(R.id.listOrders);
        label.setTitle("Etiket Bas");
        orders.onContextItemSelected(label);
        LabelActivity labels = open(orders, LabelActivity.class);
        assertEquals(Integer.valueOf(900), labels.ficheId);

        // the paired printer is listed; a tap connects to it
        ListView devices = labels.findViewById(R.id.BtAddrListView);
        shadowOf(devices).populateItems();
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        await("the printer was not connected", () -> labels.printerManager.connected);
        ((EditText) labels.findViewById(R.id.EditTextPrintCount)).setText("2");
        labels.findViewById(R.id.ButtonPrint).performClick();

        InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        StringBuilder bytes = new StringBuilder();
        await("the label did not reach the printer", () -> {
            try {
                while (printed.available() > 0) bytes.append((char) printed.read());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return bytes.indexOf("PRINT\r\n") != bytes.lastIndexOf("PRINT\r\n");
        });
        String commands = bytes.toString();
        assertTrue(commands, commands.contains("LABEL\r\nGAP-SENSE\r\n"));
        assertTrue(commands, commands.contains("BARCODE EAN13 1 1 40 0 185 8690000000012\r\n"));
        assertTrue(commands, commands.contains("TEXT 0 3 192 144 3\r\n"));
        assertTrue(commands, commands.contains("TEXT 0 1 86 267 MERKEZ TIC\r\n"));
        assertTrue(commands, commands.indexOf("FORM\r\nPRINT\r\n") > 0);

        // on a device without Bluetooth the screen opens and says the printer can't be reached
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        LabelActivity none = Robolectric.buildActivity(LabelActivity.class, new Intent().putExtra("ficheId", 900)).setup().get();
        assertEquals(0, ((ListView) none.findViewById(R.id.BtAddrListView)).getCount());
        assertEquals(none.getString(R.string.bt_conn_fail_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
