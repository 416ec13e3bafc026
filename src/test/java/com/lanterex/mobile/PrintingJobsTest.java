package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.core.AppSettings;

import com.lanterex.mobile.thermalprinter.EscPosPrint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 38: a saved document printed from the document list on an ESC/POS printer over TCP/IP. */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** A printer on 127.0.0.1: takes one connection and keeps every byte written to it. */
    static final class Printer extends Thread {
        final ServerSocket socket;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Printer() throws IOException {
            socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            start();
        }

        @Override
        public void run() {
            try (Socket s = socket.accept()) {
                s.getInputStream().transferTo(received);
            } catch (IOException ignored) {
            }
        }

        String address() {
            return "127.0.0.1:" + socket.getLocalPort();
        }

        String await() throws Exception {
            ReportJobsTest.await("bytes on the printer", () -> !isAlive());
            socket.close();
            return new String(received.toByteArray(), "ISO-8859-9");
        }
    }

    /** A saved wholesale invoice (TRCODE 8) of today with one item line, as OrderEnter leaves it. */
    static void saveInvoice(HomeActivity home) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        BarposDatabase db = BarposDatabase.getInstance(home);
        db.getWritableDatabase().execSQL("INSERT INTO INVOICE (LOGICALREF, TRCODE, FICHENO, DOCODE, DATE_, TIME_, CLIENTREF, GENEXP1, GENEXP2, "
                + "GROSSTOTAL, TOTALDISCOUNTS, ADDDISCOUNTS, TOTALVAT, NETTOTAL, EINVOICE, CANCELLED, PRINTCNT) "
                + "VALUES (1, 8, ?, ?, ?, 0, 2, '', '', 100, 0, 0, 10, 110, 0, 0, 0)", new Object[]{"F000001", "D1", today});
        db.getWritableDatabase().execSQL("INSERT INTO STLINE (LOGICALREF, INVOICEREF, STFICHEREF, STOCKREF, LINETYPE, GLOBTRANS, TRCODE, IOCODE, "
                + "DATE_, INVOICELNNO, AMOUNT, PRICE, TOTAL, VAT, UOMREF, PARENTLNREF) VALUES (1, 1, 0, 1, 0, 0, 8, 4, ?, 1, 2, 50, 100, 10, 5, 0)",
                new Object[]{today});
    }

    /** Home "Belgeler", the invoices, the row's menu, "Yazdır". */
    static void printFromDocumentList(HomeActivity home) {
        home.findViewById(R.id.tvDocument).performClick();
        OrdersActivity orders = ReportJobsTest.open(home, OrdersActivity.class);
        ((Spinner) orders.findViewById(R.id.spListTypeFromGlobal)).setSelection(4);
        ShadowLooper.idleMainLooper();
        orders.findViewById(R.id.btListingFromGlobal).performClick();
        ListView list = orders.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        orders.onContextItemSelected(new RoboMenuItem().setTitle("Yazdır"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedInvoicePrintsAsEscPosOverTcp() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        saveInvoice(home);
        // terminal parameter 102 chooses the ESC/POS print screen
        BarposDatabase.getInstance(home).getWritableDatabase().execSQL(
                "UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE=?, WORKVALUE2=?, WORKVALUE3=? WHERE MESSAGE_NUM=102", new Object[]{"newPrint", "newPrint", "newPrint"});
        printFromDocumentList(home);
        EscPosPrint print = ReportJobsTest.open(home, EscPosPrint.class);
        Printer printer = new Printer();
        ((EditText) print.findViewById(R.id.edittext_tcp_ip)).setText(printer.address());
        // the print screen remembers the address for the next print
        assertEquals(printer.address(), AppSettings.getInstance().getValue("printertcpip"));
        print.findViewById(R.id.button_tcp).performClick();
        String bytes = printer.await();
        assertTrue(bytes, bytes.startsWith("\u001b@"));
        assertTrue(bytes, bytes.contains("F000001") && bytes.contains("Cay 1 kg") && bytes.contains("110.00") && bytes.contains("KAGIT"));
    }
}
