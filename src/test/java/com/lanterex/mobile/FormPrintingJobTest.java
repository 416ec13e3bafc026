package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackOfficeServer;

/** Job 39: a saved document printed on the form the server defines for it (BS_TERMINAL_FORMHEAD/FORMLINE). */
@RunWith(RobolectricTestRunner.class)
public class FormPrintingJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void savedInvoicePrintsOnItsServerFormOverTcp() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        PrintingJobsTest.saveInvoice(home);
        PrintingJobsTest.Printer printer = new PrintingJobsTest.Printer();
        // the TCP/IP printer saved on the print screen
        AppSettings.getInstance().saveValue("printertcpip", printer.address());
        PrintingJobsTest.printFromDocumentList(home);
        BtPrint4 print = ReportJobsTest.open(home, BtPrint4.class);
        print.findViewById(R.id.btnBtPrint).performClick();
        String bytes = printer.await();
        assertTrue(bytes, bytes.startsWith("\u001b@") && bytes.contains("MERKEZ TICARET"));
        assertTrue(bytes, bytes.contains("Fatura No :") && bytes.contains("F000001") && bytes.contains("110.00"));
        ReportJobsTest.await("print count", () -> BarposDatabase.getInstance(home).queryInt("INVOICE", "PRINTCNT", "LOGICALREF=?", new String[]{"1"}) == 1);
    }
}
